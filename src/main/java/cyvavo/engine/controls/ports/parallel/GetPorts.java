/*
 * Lists the machine's parallel ports with their I/O base addresses and a mode label. getAllPorts
 * runs a fixed PowerShell script through jPowerShell. The script asks WMI for Plug and Play
 * entities of one device class, keeps those whose name holds "(LPT", and prints one name_start_end
 * line per I/O range. execQuery stores that text in response. analyzeResponse then parses it into
 * Port records, groups them by name, picks the SPP/EPP and ECP bases, and asks the ParallelPort
 * given to the constructor whether each SPP base is plain SPP. Both steps share response and
 * allPorts, so they must run in that order.
 */
package cyvavo.engine.controls.ports.parallel;

import com.profesorfalken.jpowershell.PowerShell;
import com.profesorfalken.jpowershell.PowerShellNotAvailableException;
import com.profesorfalken.jpowershell.PowerShellResponse;

import ioports.parallel.ParallelPort;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class GetPorts 
{
   ParallelPort pp;
   
   /**
    * Raw script output of the last execQuery; it stays null, or keeps the earlier output, when
    * PowerShell cannot be opened.
    */
   String response;
         
   public GetPorts(ParallelPort pp)
   throws Exception
   {      
      this.pp=pp;
   }
   
   /**
    * Each output line looks like LPT1_888_895: the text inside "(LPT...)" without the parenthesis,
    * then one range's start and end address, which Port parses as decimal; a device with several
    * ranges gives several lines with one name.
    */
   String command = String.join("\n", 
   "$ports= Get-WmiObject -Query \"Select * from Win32_PnPEntity where ClassGuid='{4D36E978-E325-11CE-BFC1-08002BE10318}'\"", 
   "#$ports", 
   "$res = New-Object System.Collections.Generic.List[System.Object]",
   "foreach ($p in $ports)", 
   "{", 
   "$name = $p[\"Name\"]", 
   "if (!$name.Contains(\"(LPT\"))", "{"," continue", "}", "", 
   "$start = $name.IndexOf(\"(LPT\") + 1", 
   "$end = $name.IndexOf(')', $start)", 
   "$name = $name.Substring($start, $end-$start)", "#$name", 
   "", "$di= $p.DeviceID", 
   "#$di= $di.replace(\"\\\", \"\\\\\")", "#$di", "", 
   "$rq= Get-WmiObject -Query \"Associators Of {Win32_PnPEntity.DeviceID='$di'} WHERE ResultClass = Win32_PortResource\"", 
   "#$rq", 
   "", 
   "foreach ($r in $rq)", 
   "{", 
   "   #$r.properties", 
   "   $sa= $r.properties['StartingAddress'].Value", 
   "   $se= $r.properties['EndingAddress'].Value", 
   "   $res.add($name + \"_\" + $sa + \"_\" + $se)", 
   "}", 
   "}", 
   "$res");
    
   /**
    * Reused across calls: analyzeResponse clears it, so a list returned earlier changes on the
    * next getAllPorts.
    */
   ArrayList<String> allPorts=new ArrayList<String>();
   
   ArrayList<String> getAllPorts()
   throws Exception
   {
      execQuery();
      analyzeResponse();
      return allPorts;
   }
   
   void analyzeResponse()
   throws Exception
   {        
      allPorts.clear();
      
      if(response==null || response.trim().length()==0)
         return;
      
      // A range of 8 or more addresses qualifies as the SPP/EPP block, one of 4 or more as the ECP
      // block.
      int sppIOLength=8;
      int ecpIOLength=4;

      // first collect the respective ranges of the ports, then evaluate 
      Hashtable<String, ArrayList<Port>> hash=new Hashtable<String, ArrayList<Port>>();
      
      String[] lines=response.split("\r?\n"); // \r because ps adds \r\n
      String items[];
      for(String line:lines)
      {
         // A line that does not split into exactly three parts makes Port throw, which aborts the
         // whole analysis.
         items=line.split("_");
         ArrayList<Port> portList;
         if(hash.containsKey(items[0]))
            portList=hash.get(items[0]);
         else
            portList=new ArrayList<Port>();
         portList.add(new Port(items));
         hash.put(items[0], portList);
      }
      
      int sppBase;
      int ecpBase;
      int address;
      String name;
      // Hashtable iteration order is unspecified, so the result need not follow the script's line
      // order.
      for(Map.Entry<String,ArrayList<Port>> ports : hash.entrySet())
      {
         // 65535 marks "not found" for each base.
         sppBase=65535;
         ecpBase=65535;
         name=ports.getValue().get(0).name;
         address=65535;
         for(Port port:ports.getValue())
         {
            if(address==65535)
               address=port.startAddress;
            // The first range of 8 or more becomes the SPP base, and a later range of 4 or more
            // becomes the ECP base. Example: LPT1_888_895 then LPT1_1912_1915 have lengths 8 and
            // 4, giving sppBase 888 and ecpBase 1912.
            if(sppBase==65535 && port.rangeLength>=sppIOLength)
               sppBase=port.startAddress;
            else if(ecpBase==65535 && port.rangeLength>=ecpIOLength)
               ecpBase=port.startAddress;
         }
         // With no range of 8 or more, the first range's start is taken as the SPP base and any
         // ECP pick is dropped.
         if(sppBase==65535)
         {
            sppBase=address;
            ecpBase=65535;
         }
         if(sppBase==65535 && ecpBase==65535)
            continue;
         
         if(sppBase!=65535)
         {
            // The example gives LPT1_SPP_0x0378 or LPT1_EPP_0x0378, then LPT1_ECP_0x0778.
            if(pp.isPortSpp(sppBase))
               allPorts.add(name+"_SPP_"+String.format("0x%04X", sppBase));    
            else
               allPorts.add(name+"_EPP_"+String.format("0x%04X", sppBase));                  
         }
         if(ecpBase!=65535)
            allPorts.add(name+"_ECP_"+String.format("0x%04X", ecpBase));
      }      
   }
   
   void execQuery()
   {
      try
      {
         // The session closes even on error; if PowerShell is not available the exception is
         // swallowed and response is left unchanged.
         try( PowerShell powerShell = PowerShell.openSession() )
         {
            BufferedReader reader = new BufferedReader( new StringReader(command) );
            
            PowerShellResponse powerShellResponse = powerShell
               .executeScript(reader);
            
            response = powerShellResponse.getCommandOutput();
         }
      } catch (PowerShellNotAvailableException ex)
      {
      }
   }
   
   class Port
   {
      String name;
      int startAddress;
      int endAddress;
      int rangeLength;
      
      Port(String []items)
      throws Exception
      {
         if(items.length!=3)
            throw(new Exception("Ports: wrong item count."));
            
         name=items[0];
         startAddress=Integer.parseInt(items[1]);
         endAddress=Integer.parseInt(items[2]);
         // Inclusive end, so 888 to 895 gives 8.
         rangeLength=endAddress-startAddress+1;         
      }
   }
}
