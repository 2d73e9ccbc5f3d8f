/*
 * Guards a run of database statements from a separate low-priority thread: the caller starts it,
 * calls setTime after each finished statement and calls setActive(false) when done. If 45 seconds
 * pass without setTime while still active, it launches meltalin.jar again and exits this JVM. The
 * volatile fields carry the time and the flag between the two threads.
 */
package meltalin.Derby.Creator;

import meltalin.Main;
import meltalin.Tools.Toolbox;

class WatchDogForDBExecutes extends Thread
{
    volatile long time = System.currentTimeMillis();
    volatile boolean active = true;

    public WatchDogForDBExecutes()
    {
        // The name identifies the thread in stack dumps.
        super("WatchDogForDBExecutes");
        this.setPriority(Thread.MIN_PRIORITY);
    }

    public void setTime()
    {
        time = System.currentTimeMillis();
        System.out.println("WatchDogForDBExecutes setTime"+Toolbox.getTimeString(time));
    }

    @Override
    public void run()
    {
        try
        {
            // restart the application if no statement finished within 45 seconds
            while (active && ((System.currentTimeMillis() - time) < 45000))
                sleep(50);
            if (active)
            {
                String cmd = "";
                // The bundled jre folder is used outside Eclipse; inside Eclipse javaw is taken
                // from the path.
                if (!Main.isEclipse)
                    cmd = "cmd /c jre\\bin\\javaw -jar meltalin.jar";
                else
                    cmd = "cmd /c javaw -jar meltalin.jar";

                Runtime myRuntime = Runtime.getRuntime();
                try
                {
                    // The two second pause comes before the new instance starts, and System.exit
                    // then ends this one whether exec worked or not.
                    Thread.sleep(2000);
                    myRuntime.exec(cmd);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        } catch (InterruptedException e)
        {
        }
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

}
