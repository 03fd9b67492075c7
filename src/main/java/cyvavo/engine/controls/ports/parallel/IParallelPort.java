/*
 * Contract for a parallel port driver, met by ParallelPort_OS and ParallelPort_Virtual, which
 * ParallelControl builds. It covers choosing and listing ports, reading and writing the data,
 * status and control registers, bit helpers, querying and setting the port mode, and unloading.
 */
package cyvavo.engine.controls.ports.parallel;

import ioports.parallel.ParallelPort;

import java.util.ArrayList;

public interface IParallelPort 
{
   static enum ParallelPortDriver { OS, VIRTUAL }
   
   /**
    * Interface fields are implicitly public static final, so this and portValid are constants
    * shared by every implementation, not per-port state.
    */
   public boolean isDriverOpen=false;

   /**
    * Mode numbers as passed to setECPMode; 5 has no constant here.
    */
   public final int ECPModeSPP=0;
   public final int ECPModePS2=1;
   public final int ECPModeFastCentronics=2;
   public final int ECPModeECP=3;
   public final int ECPModeEPP=4;
   public final int ECPModeTest=6;
   public final int ECPModeConfiguration=7;

   public boolean portValid=false;
   
   public String getLoadingError();
   
   public void setParallelPort(int port)
   throws Exception;
   
   public ArrayList<String> getAllPorts()
   throws Exception;
   
   public boolean isPortValid();
   
   public int dataPortRead();
   
   public int dataPortRead(int port);
   
   public void dataPortWrite(int data);
   
   public void dataPortWrite(int port, int data);
   
   public int statusPortRead();
   
   public int statusPortRead(int port);
   
   public int controlPortRead();
   
   public int controlPortRead(int port);
   
   public void controlPortWrite(int data);
   
   public void controlPortWrite(int port, int data);
   
   public int bitRead(int value, int bit);
   
   public int bitSet(int value, int bit);
   
   public int bitReset(int value, int bit);
   
   public int bitToggle(int value, int bit);
   
   int getEcpMode();
   
   int getEppTimeoutBit();
   
   boolean isPortECP();
   
   boolean isPortEpp();
   
   boolean isPortSpp();
   
   boolean isPortPS2();
   
   boolean isPortOutput();
   
   boolean isPortInput();
   
   public ParallelPort.PortType getPortType();
   
   public void setECPMode(int ecpModeValue)
   throws Exception;
   
   public void configurePortForInput()
   throws Exception;
   
   public void configurePortForOutput()
   throws Exception;
   
   public String getPortDescription();
   
   public void unload();
}
