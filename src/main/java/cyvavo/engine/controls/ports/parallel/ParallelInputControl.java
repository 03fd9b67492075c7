package cyvavo.engine.controls.ports.parallel;

import cyvavo.engine.Timing;
import cyvavo.engine.controls.BaseControl;

import java.util.HashMap;

/**
 * Polls the status port for a bit change and can answer with an output pulse. Its driver is
 * separate from ParallelControl's, but pulses go out through ParallelControl.pp.
 */
public class ParallelInputControl extends BaseControl
{
   @Override
   public void cleanup()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));
      // Stopping only sets a flag; the thread ends at its next loop check.
      if(getPollingStatus() == ParallelControl.PollingStatus.RUNNING)
         this.stopPolling();
   }
   
   static IParallelPort pp; 
   
   public static enum HostDriver { OS, VIRTUAL }
   static HostDriver hostDriver=HostDriver.OS;
   
   public ParallelInputControl(String name)
   throws Exception 
   {
      super(ControlType.PARALLELIN, name);
      setPP();
   }
   
   public static void setPP()
   throws Exception
   {
      if(pp==null)
      {
         if(hostDriver==HostDriver.OS)
            pp = new ParallelPort_OS();
         else
            pp = new ParallelPort_Virtual("virtualPort");
         
         if(pp.getLoadingError().length()>0)
            throw(new Exception(pp.getLoadingError()));
      }
   }
   
   public static void setDriver(HostDriver hostDriver)
   throws Exception
   {
      if(hostDriver!=ParallelInputControl.hostDriver)
         pp=null;
      ParallelInputControl.hostDriver=hostDriver;
      setPP();
   }
   
   /**
    * -1 means no fixed output value; then the mapping for the bit, or 255, is sent.
    */
   int valueOn=-1;
   int valueOff=0;
   int pulseDuration=-1;
   int inputPort;
   int outputPort;
   
   public void setPulse(int valueOff, int pulseDuration)
   {
      this.valueOff=valueOff;
      this.pulseDuration=pulseDuration;
   }
   
   public void setPulse(int valueOn, int valueOff, int pulseDuration)
   {
      this.valueOn=valueOn;
      this.valueOff=valueOff;
      this.pulseDuration=pulseDuration;
   }
   
   public void setInputPort(int port)
   throws Exception
   {
      inputPort=port;
      pp.setParallelPort(port);      
   }
   
   public void setOutputPort(int port)
   {
      outputPort=port;     
   }
   
   HashMap<Integer, Integer> inOutValues=new HashMap<Integer, Integer>();
   public void setInToOutValue(int inValue, int outValue)
   {
      // Mapped values apply only while valueOn is -1, so adding a mapping discards a fixed value.
      valueOn=-1; // if chosen remove valueOn
      inOutValues.put(inValue, outValue);
   }
   
   volatile ParallelControl.PollingStatus pollingStatus=ParallelControl.PollingStatus.IDLE;
   PollStatusPort pollStatusPort;   
   
   /**
    * An output pulse needs a positive valueOn or a mapping, outputPort above 0 and pulseDuration
    * above 0.
    */
   public void pollStatusPort()
   throws Exception
   {
      // look if polling is active
      if(pollingStatus==ParallelControl.PollingStatus.RUNNING)      
         throw(new Exception("ParallelControl.pollStatusPort:\nPolling already active"));
          
      // Status becomes RUNNING here, so a second call right after this one throws.
      pollingStatus=ParallelControl.PollingStatus.RUNNING;
      
      // create the poll runnable only once
      if(pollStatusPort==null)
          pollStatusPort =new PollStatusPort();
      // cleared before the thread starts, so a stop right after this call holds
      pollStatusPort.setStop(false);
      
      // there is an output available?
      if( 
         ( valueOn>0 || inOutValues.size()>0) &&
         outputPort>0 && 
         pulseDuration>0
         )
         pollingOutputValid=true;
      else
         pollingOutputValid=false;
           
      // start polling with pollstatusport runnable
      Thread thread=new Thread(pollStatusPort);
      thread.start();   
   }
   /**
    * Set anew by each poll from the output settings at that time.
    */
   boolean pollingOutputValid=false;
   
   public ParallelControl.PollingStatus getPollingStatus()
   {
      return(pollingStatus);
   }
   
   public void stopPolling()
   {
      pollStatusPort.setStop(true);
   }
   
   public int getPollingPortValue()
   {
      return(pollStatusPort.getPortValue());
   }
   
   public long getPollingTimeStamp()
   {
      return(pollStatusPort.getTimeStamp());
   }
   
   public int getPollingPressed()
   {
      return(pollStatusPort.getPressed());
   }
   
   /**
    * Status reading taken when the first PollStatusPort is built. waitForRelease treats this value
    * as "released" for all instances.
    */
   static int initBaseValue=-1;
   
   class PollStatusPort implements Runnable
   {
      public PollStatusPort()
      {
         int baseValue=pp.statusPortRead();
         if(initBaseValue==-1)
            initBaseValue=baseValue;
      }
      
      volatile boolean stop=false;
      long timeStamp;
      int portValue=-1;  
      int pressed=-1;
      
      public void setStop(boolean stop)
      {
         this.stop=stop;
      }
      /**
       * @return the timeStamp
       */
      public long getTimeStamp()
      {
         return timeStamp;
      }

      /**
       * @return the portValue
       */
      public int getPortValue()
      {
         return portValue;
      }
      
      /**
       * @param portValue the portValue to set
       */
      public void setPortValue(int portValue)
      {
         this.portValue = portValue;
      }

      /**
       * @return the pressed
       */
      public int getPressed()
      {
         return pressed;
      }
      
      @Override
      public void run()
      {
         try
         {
            pollingStatus=ParallelControl.PollingStatus.RUNNING;
            pressed=-1; 
            portValue=-1; // indicating start of polling
            
            // first wait for the release, give up after a timeout
            waitForRelease();
            
            // now wait for activity
            int baseValue=pp.statusPortRead();
            // Waits in 1 ms sleeps until any status bit changes or stop is set. After a stop
            // portValue equals baseValue and pressed stays -1.
            while(!stop && (portValue=pp.statusPortRead()) == baseValue)
               Thread.sleep(1);
            timeStamp=Timing.getTimeStamp();
            
            // which bit is different? find out
            int diff=baseValue ^ portValue;
            // Finds the changed bit, e.g. base 0x78 and read 0x68 give diff 0x10 and pressed 4.
            // Without an output the loop runs on, so pressed ends at the highest changed bit; with
            // an output it stops at the lowest.
            for(int i=0; i<8; i++)
            {
               if((diff & 1)==1)
               {
                  pressed=i;
                  
                  // if an output value is given, send it to output and stop the loop
                  if(pollingOutputValid)
                  {
                     // A fixed valueOn wins; otherwise the mapping for this bit is sent, else 255.
                     if(valueOn>-1)
                        new WritePulse(valueOn, valueOff, pulseDuration, ParallelControl.pp).start();
                     else 
                     if(inOutValues.containsKey(i))
                        new WritePulse(inOutValues.get(i), valueOff, pulseDuration, ParallelControl.pp).start();
                     else
                        new WritePulse(255, valueOff, pulseDuration, ParallelControl.pp).start();
                     break;
                  }
               }
               diff >>>= 1;
            }               
         }
         catch(Exception e)
         {
            // A failed poll is no press: the status goes back to IDLE, not FINISHED.
            e.printStackTrace();
            pollingStatus=ParallelControl.PollingStatus.IDLE;
            return;
         }
         pollingStatus=ParallelControl.PollingStatus.FINISHED;
      }         
   }
   
   public void waitForRelease()
   throws Exception
   {
      // Gives up after 3000 Timing units and polls anyway.
      long endTime=Timing.getTimeStamp()+3000;
      while(pp.statusPortRead()!=initBaseValue)
      {
         if(Timing.getTimeStamp()>=endTime)
            break;
         Thread.sleep(1);
      }      
   } 
   
}
