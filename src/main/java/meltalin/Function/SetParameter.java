/*
 * Builds one Modbus write-multiple-registers request that carries a command word, a serial number
 * and key/value pairs to the device at adr. run packs the words big-endian into a buffer sized
 * from the key count, aims it at the holding address from the motor parameter list, then waits up
 * to 5 seconds for the shared handler to be ready. Only then does it register itself as listener
 * and send.
 */
package meltalin.Function;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import meltalin.Com.ComHandler;
import meltalin.Com.ModbusProtocol.MotorWriteMultipleReg;
import meltalin.Com.MyComHandler;
import meltalin.Com.Serial.IProtocol;
import meltalin.Para.Para;

/**
 * Writes a command to the holding address of the device at adr: the command word, serToFlash (2
 * registers), then per key its word and its value (2 registers). The answer is handed on as in
 * SetKommunikation.
 */
public class SetParameter extends SetKommunikation
{
    public SetParameter(int adr, long serToFlash, short command, int[] keys, int[] values)
    {
        super(adr);
        this.serNr   = serToFlash;
        this.command = command   ;
        this.keys    = keys      ;
        this.values  = values    ;
    }

    @Override//Thread
    public void run() 
    {
        ComHandler         handler   = MyComHandler.getDefault().getComHandler();
        // Each register is 2 bytes: the command takes 1, serToFlash 2, and each key 1 plus its
        // value 2. For example, two keys give 3 + 6 = 9 registers, or 18 bytes.
        int                countRegister                  = 3 + 3*keys.length;
        ByteBuffer         bytes     = ByteBuffer.allocate(countRegister*2)   ;
        ArrayList<IProtocol>protocolList                                      ;

//ModbusProtocol------------------------------------------------------------------------------
        bytes.putShort(command);
        // Only the low 32 bits of serNr are written, high word first, because ByteBuffer's default
        // order is big-endian.
        bytes.putInt((int) serNr);
        // values is read at the same index as keys, so it needs at least keys.length entries.
        for ( int i=0;i<keys.length;i++)
        {
            bytes.putShort((short) keys[i]);
            bytes.putInt(values[i]);
        }
        protocolList=new ArrayList<IProtocol>();
        protocolList.add(new MotorWriteMultipleReg(adr, Para.getDefault().getMotorParaList().getAdrHold(), countRegister, bytes.array()));
        if ( handler!=null )
        {         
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
            // Checked again because the loop also ends on the 5-second timeout; a handler still
            // busy then gets nothing sent.
            if ( handler.isSendIsReady() )
            {
                // The listener is set before send so that this object is the one handed the
                // answer.
                handler.setListener(this);
                handler.send(protocolList);
            }
        }
    }
}
