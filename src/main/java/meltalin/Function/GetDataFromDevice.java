/*
 * Base for threads that read a block of input registers from one Modbus device and hand the
 * decoded values to a subclass. At 19200 baud, run first starts a SetKommunikation write and waits
 * up to five seconds for its reply through the ready flag. It then sends one MotorInputReg request
 * for quantity registers from startAddress once the shared ComHandler accepts sends. receive calls
 * the subclass's getDataFromProtocol for an error-free reply and reports a one-byte status to the
 * ReceiveListener: the low byte of startAddress on success, 0x99 on any failure. The address,
 * start and quantity must be set before start.
 */
package meltalin.Function;

import java.util.ArrayList;

import meltalin.Com.ComHandler;
import meltalin.Com.ModbusProtocol.MotorInputReg;
import meltalin.Com.MyComHandler;
import meltalin.Com.ReceiveListener;
import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.IProtocolListener;
import meltalin.Para.Para;

public abstract class GetDataFromDevice extends Thread implements IProtocolListener, ReceiveListener
{
    /**
     * Receives the status byte. If it is null, a MotorInputReg reply is only printed and
     * getDataFromProtocol is never called.
     */
    ReceiveListener          receiveListener      = null     ;
    int                      modBusAdr                       ;// ModBus Adresse
    int                      startAddress                    ;
    int                      quantity                        ;
    /**
     * Cleared by a subclass when it cannot build a valid request; run then returns without sending
     * anything or notifying anyone.
     */
    boolean                  ok                        =  true;
    /**
     * Volatile because the subclass's receive(byte[]) sets it from the thread delivering the
     * SetKommunikation reply while run polls it.
     */
    volatile boolean         ready                     = false;

    public GetDataFromDevice()
    {
    }

    public GetDataFromDevice(int modBusAdr, int startAddress, int quantity)
    {
        super();
        this.modBusAdr   = modBusAdr  ;
        this.startAddress= startAddress;
        this.quantity    = quantity   ;
    }

    @Override//Thread
    public void run() 
    {
        ComHandler         handler                                            ;
        IProtocol          protocol                                           ;
        ArrayList<IProtocol>protocolList                                      ;

//ModbusProtocol------------------------------------------------------------------------------
        if ( ok )
        {
            try
            {
                handler   = MyComHandler.getDefault().getComHandler();
                // Only at 19200 baud is the SetKommunikation write done first. After its 5000 ms
                // wait, run goes on with the read whether or not a reply came.
                if ( Para.getDefault().getBaud()==19200 )
                {
                    //Kommunikation am Motor umstellen und auf Antwort warten
                   ready=false; 
                   SetKommunikation setKommunikation=new SetKommunikation(modBusAdr);
                   // The listener is set before start, so even a quick reply ends this wait.
                   setKommunikation.setReceiveListener(this);
                   setKommunikation.start();
                   long startTime=System.currentTimeMillis(); 
                   while ( !ready 
                           && System.currentTimeMillis()-startTime<5000)
                           {
                       try 
                       {
                           Thread.sleep(50);
                       } 
                       catch (InterruptedException e) 
                       {
                           e.printStackTrace();
                       }
                           }
                }
                protocolList=new ArrayList<IProtocol>();
                protocol = new MotorInputReg(modBusAdr, startAddress, quantity);
                protocolList.add(protocol);
                if ( handler!=null )
                {         
                    // Polls every 2 ms for up to 5000 ms. If the handler never becomes ready, no
                    // request is sent and the listener hears nothing.
                    long startTime=System.currentTimeMillis();
                    while ( !handler.isSendIsReady()
                            && System.currentTimeMillis()-startTime<5000)
                    {
                        try 
                        {
                            sleep(2);
                        } 
                        catch (InterruptedException e) 
                        {
                            e.printStackTrace();
                        }
                    }
                    if ( handler.isSendIsReady() )
                    {
                        handler.setListener(this);
                        handler.send(protocolList);
                    }
                }
                else
                {
                    // Without a ComHandler, the error marker is reported at once instead of
                    // waiting.
                    if (receiveListener != null) 
                    {
                        byte[] bb= new byte[1];
                        bb[0] = (byte) 0x99;
                        receiveListener.receive(bb);
                    } 
                }
            }
            catch (Exception e)
            {
                // Any exception while setting up or sending is turned into the same 0x99 status.
                if (receiveListener != null) 
                {
                    byte[] bb= new byte[1];
                    bb[0] = (byte) 0x99;
                    receiveListener.receive(bb);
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
        if ( iReceiveProtocol instanceof MotorInputReg)
        {
            MotorInputReg modbusProtocol=(MotorInputReg)iReceiveProtocol;
            if (receiveListener != null) 
            {
                byte[] bb= new byte[1];
                // Only an error code of 0 counts as a valid answer; any other code gives 0x99
                // without decoding.
                if ( iReceiveProtocol.getErrorCode()==0)
                {
                    try
                    {
                        getDataFromProtocol(modbusProtocol);
                    }
                    catch (Exception e)
                    {
                        //Fehler beim Auswerten werden ignoriert
                    }
                    // Success is signalled with the low byte of startAddress, e.g. 0x1234 gives
                    // 0x34; a low byte of 0x99, the error marker, is sent as 0.
                    bb[0] = (byte) startAddress == (byte) 0x99 ? 0 : (byte) startAddress;
                }
                else
                {
                    bb[0] = (byte) 0x99;
                }
                receiveListener.receive(bb);
            } 
            else 
            {
                // Without a listener, the reply is only logged by its first payload byte and
                // nothing is decoded.
                System.out.println("ModbusInputReg:"+modbusProtocol.getBytes()[0]);
            }
        }
        else
        {
            //alle anderen Protokolle sind Fehler
            if (receiveListener != null) 
            {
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

    /**
     * Implemented by subclasses to decode the register bytes. It is called only for error-free
     * MotorInputReg replies while a receive listener is set, and any exception it throws is
     * swallowed by receive.
     */
    public abstract void getDataFromProtocol(MotorInputReg modbusProtocol);

    public void setReceiveListener(ReceiveListener receiveListener)
    {
        this.receiveListener = receiveListener;
    }

    public int getModBusAdr()
    {
        return modBusAdr;
    }

    /**
     * These setters take effect only when called before start, because run reads the fields when
     * it builds the request.
     */
    public void setModBusAdr(int modBusAdr)
    {
        this.modBusAdr = modBusAdr;
    }

    public int getStartAddress()
    {
        return startAddress;
    }

    public void setStartAddress(int startAddress)
    {
        this.startAddress = startAddress;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public boolean isOk()
    {
        return ok;
    }
}
