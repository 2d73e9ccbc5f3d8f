/*
 * Sends one fixed two-register write to the holding-register address from the motor parameter
 * list, in its own thread, and forwards the reply. run builds a MotorWriteMultipleReg with the
 * four payload bytes and waits up to five seconds for the shared ComHandler to accept sends. It
 * then registers itself as the listener and sends. receive passes the result bytes, or the error
 * marker 0x99, to the ReceiveListener. GetDataFromDevice starts it at 19200 baud and waits for
 * that reply before reading registers.
 */
package meltalin.Function;

import java.util.ArrayList;

import javax.swing.JPanel;

import meltalin.Com.ComHandler;
import meltalin.Com.ModbusProtocol.MotorWriteMultipleReg;
import meltalin.Com.MyComHandler;
import meltalin.Com.ReceiveListener;
import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.IProtocolListener;
import meltalin.Para.Para;

public class SetKommunikation extends Thread implements IProtocolListener 
{
    JPanel                  panel               = null ;
    /**
     * Set this before start to get the reply. When it is null, a MotorWriteMultipleReg reply is
     * printed and other replies are dropped.
     */
    ReceiveListener         receiveListener     = null ;
    int                     adr                          ;
    long                    serNr                        ;
    short                   command                      ;
    int[]                   keys                         ;
    int[]                   values                       ;

    public SetKommunikation(int adr)
    {
        this.adr     = adr    ;
    }

    @Override//Thread
    public void run() 
    {
        ComHandler         handler   = MyComHandler.getDefault().getComHandler();
        IProtocol          protocol                                           ;
        // Two registers, so the payload is four bytes, filled in order below.
        int                countRegister                                   = 2;
        byte[]             bytes                                 = new byte[countRegister*2];  
        int                pos                                                ;
        ArrayList<IProtocol>protocolList                                      ;

//ModbusProtocol------------------------------------------------------------------------------
        {
            pos      = 0             ;
            bytes[pos++]=67     ;
            bytes[pos++]=54     ;
            bytes[pos++]=0      ;
            bytes[pos++]=0      ;
            protocolList=new ArrayList<IProtocol>();
            protocol = new MotorWriteMultipleReg(adr, Para.getDefault().getMotorParaList().getAdrHold(), countRegister, bytes);
            protocolList.add(protocol);
            if ( handler!=null )
            {         
                // Polls every 20 ms for up to 5000 ms. An interrupt is printed and the wait goes
                // on.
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
                // Rechecked after the loop, so a timed-out wait sends nothing. The listener then
                // gets no call, and a caller such as GetDataFromDevice ends its own wait by
                // timeout.
                if ( handler.isSendIsReady() )
                {
                    // Setting the listener before send routes the answer to receive below.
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
        if ( iReceiveProtocol instanceof MotorWriteMultipleReg)
        {
            MotorWriteMultipleReg modbusProtocol=(MotorWriteMultipleReg)iReceiveProtocol;
            if (receiveListener != null) 
            {
                receiveListener.receive(modbusProtocol.getResult());
            } 
            else 
            {
                System.out.println("MotorWriteMultipleReg:"+modbusProtocol.getAnswerText());
            }
        }
        else
        {
            //alle anderen Protokolle sind Fehler
            if (receiveListener != null) 
            {
                // Any other protocol type is reported as 0x99, which still counts as a reply for a
                // caller waiting on it.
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
