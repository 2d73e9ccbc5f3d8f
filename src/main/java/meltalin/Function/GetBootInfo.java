/*
 * Asks one motor for boot information in a background thread. run packs the command into a
 * one-register MotorBootInfo request addressed to the holding-register address from the motor
 * parameter list, then waits for the shared ComHandler to accept sends. Once it does, run
 * registers this object as the handler's listener and sends the request. The reply comes back
 * through receive, which forwards the result bytes to the ReceiveListener or prints the answer
 * text. Call setReceiveListener before start, or the reply is only printed.
 */
package meltalin.Function;

import java.util.ArrayList;

import javax.swing.JPanel;

import meltalin.Com.ComHandler;
import meltalin.Com.ModbusProtocol.MotorBootInfo;
import meltalin.Com.MyComHandler;
import meltalin.Com.ReceiveListener;
import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.IProtocolListener;
import meltalin.Para.Para;
import meltalin.Tools.BitTool;

public class GetBootInfo extends Thread implements IProtocolListener 
{
    JPanel                  panel               = null ;
    /**
     * Gets the reply bytes, or the single byte 0x99 when a different protocol type arrives. When
     * it is null, replies are printed and error replies are dropped.
     */
    ReceiveListener         receiveListener     = null ;
    int                     adr                          ;
    long                    serNr                        ;
    short                   command                      ;

    /**
     * adr is the device address the request goes to; command becomes the two-byte payload.
     */
    public GetBootInfo(int adr, short command)
    {
        this.adr     = adr    ;
        this.command = command;
    }
    
    @Override//Thread
    public void run() 
    {
        ComHandler         handler   = MyComHandler.getDefault().getComHandler();
        IProtocol          protocol                                           ;
        int                countRegister                                   = 1;
        // One register is two bytes: 1 register gives a 2-byte payload.
        byte[]             bytes                                 = new byte[countRegister*2];  
        byte[]             help                                               ;  
        int                pos                                                ;
        ArrayList<IProtocol>protocolList                                      ;

//ModbusProtocol------------------------------------------------------------------------------
        {
            pos      = 0              ;
            // BitTool.getBytes splits the short command into the two payload bytes that are copied
            // below.
            help     = BitTool.getBytes(command);
            bytes[pos++]=help[0]      ;
            bytes[pos++]=help[1]      ;
            protocolList=new ArrayList<IProtocol>();
            protocol = new MotorBootInfo(adr, Para.getDefault().getMotorParaList().getAdrHold(), countRegister, bytes);
            protocolList.add(protocol);
            if ( handler!=null )
            {         
                // Polls every 20 ms for up to 5000 ms. An interrupt is only printed, and the loop
                // keeps going until the limit.
                long startTime=System.currentTimeMillis();
                while ( !handler.isSendIsReady()
                        && System.currentTimeMillis()-startTime<5000)
                {
                    try 
                    {
                        sleep(20);
                    } 
                    catch (InterruptedException e) 
                    {
                        e.printStackTrace();
                    }
                }
                // Rechecked after the loop, so nothing is sent when the wait ended by timeout; in
                // that case the receive listener gets no call at all.
                if ( handler.isSendIsReady() )
                {
                    // The listener is set before send so that the reply to this request is
                    // delivered to receive below.
                    handler.setListener(this);
                    handler.send(protocolList);
                }
            }
        }
    }

    @Override//IProtocolListener
    public void openState(int state, String portBez) 
    {
    }

    @Override//IProtocolListener
    public void writeRequest(String writeRequest) 
    {               
    }

    @Override//IProtocolListener
    public void writeAnswer(String writeAnswer) 
    {       
    }

    @Override//IProtocolListener
    public void receive(IProtocol iReceiveProtocol) 
    {
        //ModbusProtocol-----------------------------------------------------------------------------------
        if ( iReceiveProtocol instanceof MotorBootInfo)
        {
            MotorBootInfo modbusProtocol=(MotorBootInfo)iReceiveProtocol;
            if (receiveListener != null) 
            {
                receiveListener.receive(modbusProtocol.getResult());
            } 
            else 
            {
                System.out.println("MotorBootInfo:"+modbusProtocol.getAnswerText());
            }
        }
        else
        {
            //alle anderen Protokolle sind Fehler
            if (receiveListener != null) 
            {
                // Any reply that is not a MotorBootInfo is reported as the one-byte error marker
                // 0x99; without a receive listener it is dropped.
                byte[] bb= new byte[1];
                bb[0] = (byte) 0x99;
                receiveListener.receive(bb);
            } 
        } 
    }

    @Override//IProtocolListener
    public void sendReady(IProtocol iSendProtocol, boolean failed) 
    {
    }

    public void setReceiveListener(ReceiveListener receiveListener)
    {
        this.receiveListener = receiveListener;
    }

    public short getCommand()
    {
        return command;
    }

}
