/*
 * Reads the current values of a set of motor parameters from the device in one block and stores
 * them back into each MotorPara. A constructor picks the parameters: all of a type, a single one,
 * or a given list. init computes the smallest register range that covers them, and the inherited
 * run sends the read. getDataFromProtocol then slices each parameter out of the reply by its
 * offset from startAddress.
 */
package meltalin.Function;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import meltalin.Com.ModbusProtocol.MotorInputReg;
import meltalin.Para.MotorPara;
import meltalin.Para.Para;
import meltalin.Tools.BitTool;

//Daten vom Motor holen  und in Live Paras Stellen
public class GetParameter extends GetDataFromDevice
{
    int[]              values          =new int[16];
    ArrayList<MotorPara>paraList                   ;
    public GetParameter(int modBusAdr, int type) 
    {
        this.modBusAdr  = modBusAdr                                               ;
        paraList        = Para.getDefault().getMotorParaList().getListOfType(type);
        init();
    }
    public GetParameter(int modBusAdr, MotorPara readPara) 
    {
        this.modBusAdr  = modBusAdr         ;
        paraList        = new ArrayList<MotorPara>(1);
        paraList.add(readPara);
        init();
    }
    public GetParameter(int modBusAdr, ArrayList<MotorPara>paraList)
    {
        this.modBusAdr  = modBusAdr ;
        this.paraList   = paraList  ;
        init();
    }

    public void init()
    {
        // An empty parameter list leaves ok false, so run sends nothing.
        if ( !getStartAndQuantity() )
            ok=false;
    }
    /**
     * Computes the register span. For example, parameters at 10 (2 bytes) and 12 (4 bytes) give
     * start 10, end 13 and quantity 4, since a 4-byte value fills two registers.
     */
    public boolean getStartAndQuantity()
    {
        int endAddress=0;
        this.startAddress = 99999;
        for ( MotorPara m:paraList)
        {
            int adr=m.getAdr();
            this.startAddress =Math.min(adr, this.startAddress );
            endAddress=Math.max(adr , endAddress);
            if ( m.getAnzBytes()==4 )
                endAddress=Math.max(adr+1 , endAddress);
        }
        if ( this.startAddress <=endAddress )
        {
            this.quantity = endAddress-this.startAddress+1;
        }
        else
        {
            // Reached with an empty list, where startAddress keeps its initial 99999 and
            // endAddress stays 0.
            if ( this.startAddress ==99999 )
                return false;//keine Parameter
            Thread.dumpStack();
            System.out.println("startAddress:"+this.startAddress
                    +" endAddress:"+endAddress);
            JOptionPane.showMessageDialog(null, "Parameter konnten nicht gelesen werden!\r\n"+
                    "Adressen nicht stimmig!\r\n"+
                    "End < Start!", "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    @Override
    public void getDataFromProtocol(MotorInputReg modbusInputReg)
    {
        long   wert = 0;
        String text="";
        for( MotorPara motorPara:paraList)
        {
            // Turns the register offset into a byte offset: with start 10 and adr 12, pos is 2 and
            // the value begins at byte 4.
            int pos=motorPara.getAdr()-this.startAddress;
            wert=0;
            text="";
            if (motorPara.getAnzBytes()==2)
            {
                // A 2-byte parameter whose cast matches none of these names is stored as 0.
                if (motorPara.getCast().compareTo("word")==0)
                {
                    wert=BitTool.getInt( modbusInputReg.getBytes(),pos*2,motorPara.getAnzBytes() );
                }
                else if (motorPara.getCast().compareTo("short")==0)
                {
                    wert=BitTool.readShort( modbusInputReg.getBytes(pos*2, motorPara.getAnzBytes() ));
                }
                else if (motorPara.getCast().compareTo("byte")==0)
                {
                    wert=BitTool.readShort( modbusInputReg.getBytes(pos*2, motorPara.getAnzBytes()) );
                }

                else if (motorPara.getCast().compareTo("bit16")==0)
                {
                    wert=BitTool.getInt( modbusInputReg.getBytes(),pos*2,motorPara.getAnzBytes() );
                    // Left-pads to 16 digits; for example, 5 gives 101 and then 0000000000000101.
                    text=Integer.toBinaryString((int) wert) ;
                    String nullStr="";
                    for ( int i=0;i<16-text.length();i++)
                        nullStr+="0";
                    text=nullStr+text;
                }
            }
            else if ( motorPara.getAnzBytes()==4 )
            {
                wert=BitTool.readInt( modbusInputReg.getBytes( pos*2 ,motorPara.getAnzBytes()) );
            }
            //Merken
            motorPara.setAktValue(wert);
            // Every parameter gets a value and a text. All casts except bit16 store an empty
            // string, and byte counts other than 2 or 4 store 0.
            motorPara.setAktString(text);
        }
    }
    public ArrayList<MotorPara> getParaList() 
    {
        return paraList;
    }
    @Override
    public void receive(byte bb[])
    {
        // Any reply from the SetKommunikation write, including 0x99, ends the wait in run.
        ready=true;
    }
}
