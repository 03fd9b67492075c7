/*
 * A control of type PARALLEL that writes pulses and page markers and reads or writes parallel port
 * registers through one driver held in a static field. The first constructed instance, or
 * setDriver, builds that driver as an OS or a virtual port. Every other method delegates to it,
 * and most of them throw when it has not been built. Per instance the control keeps only a pulse
 * duration and the on/off values for the page onset and offset markers. The write methods hand
 * these to WritePulse together with the shared driver.
 */
package cyvavo.engine.controls.ports.parallel;

import cyvavo.engine.controls.BaseControl;

import ioports.parallel.ParallelPort;

import java.util.ArrayList;

public class ParallelControl extends BaseControl
{
   /**
    * Nothing to release per instance; the shared driver is released only by unload.
    */
   @Override
   public void cleanup()
   throws Exception
   {
   }
   
   /**
    * Set by setPP and shared by every ParallelControl and by the pulses ParallelInputControl
    * sends.
    */
   static IParallelPort pp;    
   public static enum HostDriver { OS, VIRTUAL }
   /**
    * OS by default and changed only by setDriver; ParallelInputControl keeps its own driver kind
    * and its own driver.
    */
   static HostDriver hostDriver=HostDriver.OS;
   
   /**
    * ParallelInputControl reports PollingStatus while it waits for a status change; PageMarker
    * picks which pair setPageMarker sets.
    */
   public static enum PollingStatus { IDLE, RUNNING, FINISHED }
   public static enum PageMarker { ONSET, OFFSET }
      
   /**
    * Same numbers as the IParallelPort constants, as instance fields, for callers passing a mode
    * to setECPMode.
    */
   public final int ECPModeSPP=0;
   public final int ECPModePS2=1;
   public final int ECPModeFastCentronics=2;
   public final int ECPModeECP=3;
   public final int ECPModeEPP=4;
   public final int ECPModeTest=6;
   public final int ECPModeConfiguration=7;
   
   /**
    * Duration handed to every pulse this instance writes unless a call passes its own; 50 until
    * setPulseDuration changes it.
    */
   final int defaultPulseDuration=50;
   int pulseDuration=defaultPulseDuration;
   /**
    * -1 means the marker is not set; the isWriteMarker methods test only the on value against -1.
    */
   int onsetValueOn=-1;
   int offsetValueOn=-1;
   int onsetValueOff=-1;
   int offsetValueOff=-1;
   
   /**
    * Building any instance ensures the shared driver exists, so construction fails with the
    * driver's loading error if it cannot load.
    */
   public ParallelControl(String name)
   throws Exception 
   {
      super(ControlType.PARALLEL, name);
      setPP();
   }
   
   /**
    * Builds the driver only while pp is null. pp is assigned before the loading error is checked,
    * so after a failure a second call finds pp set and returns without throwing.
    */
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
            throw(new Exception("ParallelControl: "+pp.getLoadingError()));
      }
   }
   
   /**
    * A driver of another kind already built is replaced.
    */
   public static void setDriver(HostDriver hostDriver)
   throws Exception
   {
      // Asking for the kind already in use keeps the existing driver; switching drops it so setPP
      // builds the new kind. ParallelInputControl's driver is not touched.
      if(hostDriver!=ParallelControl.hostDriver)
         pp=null;
      ParallelControl.hostDriver=hostDriver;
      setPP();
   }
   
   public ParallelControl()
   throws Exception
   {
      this("ParWoName");
   }
   
   public void setPulseDuration(int pulseDuration)
   {
      this.pulseDuration=pulseDuration;
   }   
   
   /**
    * Stores the pair a marker write sends; passing -1 as valueOn turns that marker off again.
    */
   public void setPageMarker(PageMarker marker, int valueOn, int valueOff)
   {
      switch(marker)
      {
         case ONSET:
            onsetValueOn=valueOn;
            onsetValueOff=valueOff;
            break;
         case OFFSET:
            offsetValueOn=valueOn;
            offsetValueOff=valueOff;
            break;
      }      
   }
   
   /**
    * Any on value other than -1 counts as set, so other negative values still report true.
    */
   public boolean isWriteMarkerPageOnset()
   {
      if(onsetValueOn!=-1)
         return(true);
      else
         return(false);
   }
   
   public boolean isWriteMarkerPageOffset()
   {
      if(offsetValueOn!=-1)
         return(true);
      else
         return(false);
   }
   
   /**
    * Does not check isWriteMarkerPageOnset; with no marker set it passes -1 and -1 to WritePulse.
    */
   public void writeMarkerPageOnset()
   {
      new WritePulse(onsetValueOn, onsetValueOff, pulseDuration, pp).start();
   }
   
   public void writeMarkerPageOffset()
   {
      new WritePulse(offsetValueOn, offsetValueOff, pulseDuration, pp).start();
   }
   
   public void writePulse(int valueOn, int valueOff)
   {
      new WritePulse(valueOn, valueOff, pulseDuration, pp).start();
   }
   
   public void writePulse(int valueOn, int valueOff, int pulseDuration)
   {
      // The given duration applies to this pulse only; the stored pulseDuration is unchanged.
      new WritePulse(valueOn, valueOff, pulseDuration, pp).start();
   }
   
   /**
    * Inverts the low 8 bits and drops the rest: 0x0F gives 0xFFFFFFF0 after ~, then 0xF0; -1 gives
    * 0.
    */
   public int reverse(int value)
   {
      return(0xff & ~value);
   }
   
   public ArrayList<String> getAllPorts()
   throws Exception
   {
      return(pp.getAllPorts());
   }
   
   /**
    * The address goes to the shared driver, so the selection holds for every ParallelControl using
    * it.
    */
   public void setPort(int port)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.setParallelPort(port);
   }
   
   public void dataPortWrite(int value)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.dataPortWrite(value);
   }
   
   /**
    * The static overloads that take a port need no instance, but still need a driver built by a
    * constructor, setPP or setDriver, or they throw.
    */
   public static void dataPortWrite(int port, int value)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.dataPortWrite(port, value);
   }
   
   public int dataPortRead()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.dataPortRead());
   }
   
   public static int dataPortRead(int port)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.dataPortRead(port));
   }
   
   public int statusPortRead()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.statusPortRead());
   }
   
   public static int statusPortRead(int port)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.statusPortRead(port));
   }
   
   public int controlPortRead()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.controlPortRead());
   }
   
   public static int controlPortRead(int port)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.controlPortRead(port));
   }
   
   public void controlPortWrite(int value)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.controlPortWrite(value);
   }
   
   public static void controlPortWrite(int port, int value)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.controlPortWrite(port, value);
   }
   
   /**
    * The bit helpers also go through the driver, so they throw until a driver exists.
    */
   public static int bitRead(int value, int bit)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.bitRead(value, bit));
   }    
   
   public static int bitSet(int value, int bit)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.bitSet(value, bit));
   }
   
   public static int bitReset(int value, int bit)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.bitReset(value, bit));
   }
   
   public static int bitToggle(int value, int bit)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.bitToggle(value, bit));
   }
   
   public int getEcpMode(int basePort)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.getEcpMode());
   }
   
   public int getEppTimeoutBit(int basePort)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.getEppTimeoutBit());
   }
   
   public boolean isPortValid()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortValid());
   }
   
   public boolean isPortECP()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortECP());
   }
   
   public boolean isPortEpp()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortEpp());
   }
   
   public boolean isPortSpp()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortSpp());
   }
   
   public boolean isPortPS2()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortPS2());
   }
   
   public boolean isPortOutput()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortOutput());
   }
   
   public boolean isPortOutput(int basePort)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortOutput());
   }
   
   public boolean isPortInput()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortInput());
   }
   
   public boolean isPortInput(int basePort)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.isPortInput());
   }
   
   public ParallelPort.PortType getPortType()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.getPortType());
   }
   
   public void setECPMode(int ecpModeValue)
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.setECPMode(ecpModeValue);
   }
   
   public void configurePortForInput()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.configurePortForInput();
   }
   
   public void configurePortForOutput()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.configurePortForOutput();
   }
   
   public String getPortDescription()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      return(pp.getPortDescription());
   }
   
   /**
    * Releases the driver but leaves pp set, so setPP will not build a new one; only setDriver with
    * the other kind clears it.
    */
   public void unload()
   throws Exception
   {
      if(pp==null)
         throw(new Exception("ParallelControl: host driver not set"));      
      pp.unload();
   }
}
