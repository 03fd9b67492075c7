package cyvavo.engine.utils;

import cyvavo.engine.controls.Page;
import cyvavo.engine.io.BomInputStream;
import cyvavo.engine.utils.randomize.RandomizeNoConsecutives;
import cyvavo.engine.utils.randomize.ShuffleUniqueIndex;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools{
	
	public static String repeatString(String s,int repeat) {
	    return s.repeat(repeat);
	}
	
	public static double round(double d,int precision) {
		//Round to the given number of decimal digits and return as double
		return new BigDecimal(d).setScale(precision,RoundingMode.HALF_UP).doubleValue();
	}
	
	public static String roundAsString(double d,int precision) {
		//Round to the given number of decimal digits and return as string
		return new BigDecimal(d).setScale(precision,RoundingMode.HALF_UP).toString();
	}

	public static String roundAsString(String d,int precision) {
			//Round to the given number of decimal digits and return as string
		return new BigDecimal(d).setScale(precision,RoundingMode.HALF_UP).toString();
	}
	
	public static String left(String src,int count) {
		//Returns the first region of text
		if (count>0) {
			return src.substring(0,count);
		}else {
			// count 0 or less drops -count chars from the end: left("abcdef",-2) gives "abcd";
			// left(s,0) gives all of s.
			return src.substring(0,src.length()+count);  //count is negative, so we shorten the line
		}
	}

	public static String right(String src,int count) {
		//Returns the last region of text
		return src.substring(src.length()-count);
	}

	public static String mid(String src,int start,int count) {
		//Returns the region of text between the indexes
		return src.substring(start,start+count);
	}

	public static String skipFirst(String src,int start) {
		//Returns multiple lines of text after removing the first n chars
		return src.substring(start);
	}
	
	public static String reverse(String s) {
		String []lines=s.split("\n");
		for(int i=0;i<lines.length;i++) {
			// Reverses each line on its own and keeps line order; trailing empty lines are dropped
			// by split.
			lines[i]=new StringBuilder(lines[i]).reverse().toString();
		}
		return String.join("\n", lines);
	}
	
	public static boolean equals(Object val1,Object val2) {
		//Compare with null-safe
		if (val1==null && val2==null) {
			//Both are null
			return true;
		}
		if (val1==null) {
			return false;
		}
		
		return val1.equals(val2);
		
	}	

	public static int getNthLastIndexOf(int nth, String item, String string)
	{
	    if (nth <= 0) return string.length();
	    nth--;
	    // Each step cuts the string before the last occurrence and recurses. E.g. nth 2, item ",",
	    // "a,b,c" cuts to "a,b", then to "a", and returns 1, the index of the second-last comma.
	    // If item runs out before nth reaches 0, lastIndexOf gives -1 and substring throws.
	    return getNthLastIndexOf(nth, item, string.substring(0, string.lastIndexOf(item)));
	}
	
	public static <T> boolean contains(final T[] list, final T item) {
		for (int i=0;i<list.length;i++) {
			// Compares references with ==, not equals(), so an equal but distinct object is not
			// found.
			if (list[i]==item) {
				return true;
			}
		}
		return false;		
	}
	
	public static boolean contains(final int[] list, final int item) {
		for (int i=0;i<list.length;i++) {
			if (list[i]==item) {
				return true;
			}
		}
		return false;
		
	}
	
	public static boolean contains(final String[] list, final String item) {
		for (int i=0;i<list.length;i++) {
			// Elements must be non-null or equals() throws; a null item returns false.
			if (list[i].equals(item)) {
				return true;
			}
		}
		return false;
		
	}

	public static boolean contains(final double[] list, final double item) {
		for (int i=0;i<list.length;i++) {
			// NaN is never found, and 0.0 matches -0.0.
			if (list[i]==item) {
				return true;
			}
		}
		return false;
		
	}
	
	public static boolean modEquals(int value,int modValue,int eqValue) {
		// Java's % is negative for negative value, so modEquals(-1,3,2) is false.
		if (value % modValue ==eqValue) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean modEquals(String value,int modValue,int eqValue) {
		if (Integer.valueOf(value) % modValue ==eqValue) {
			return true;
		}else {
			return false;
		}
	}
	
	public static int mod(int value,int modValue) {
		return value % modValue;
	}
	
	public static int mod(String value,int modValue) {
		return Integer.valueOf(value) % modValue;
	}
	
	public static int mod2(String value,int modValue) {
		//In cases of Answer.status which go from 1...4
		//return a value in the range from 1....modValue
		return ((Integer.valueOf(value)-1)%modValue)+1;
	}
	
	public static int mod2(int value,int modValue) {
		//In cases of Answer.status which go from 1...4
		//return a value in the range from 1....modValue
		return (((value-1)% modValue)+1);
	}
	

	public static int[] fillArrayBalanced(int count,int modValue) {
		//Returns an array with values from 1 to modValue and guarantees balanced values
		//E.g. array 12 mod=3 -> 1,2,3,1,2,3,1,2,3,1,2,3
		int[] randAr=new int[count];
		for(int i=0;i<count;i++) {
			// E.g. count 5, modValue 3 gives 1,2,3,1,2; modValue 0 throws ArithmeticException when
			// count is above 0.
			randAr[i]=(i % modValue)+1;
		}
		return randAr;
	}
	
	public static int[] fillArrayBalancedZeroBased(int count,int modValue) {
		//Returns an array with values from 0 to modValue-1 and guarantees balanced values
		//E.g. array 12 mod=3 -> 0,1,2,0,1,2,0,1,2,0,1,2
		int[] randAr=new int[count];
		for(int i=0;i<count;i++) {
			randAr[i]=(i % modValue);
		}
		return randAr;
	}

	public static int[] randomizeArray(int[] array) {
	    Random rand = new Random();

	    // In-place Fisher-Yates shuffle; the passed array itself is reordered and returned.
	    for (int i = array.length - 1; i > 0; i--)
	    {
	        int j = rand.nextInt(i + 1);
	        int tmp = array[i];
	        array[i] = array[j];
	        array[j] = tmp;
	    }
	    return array;
	}
	
	public static String[] randomizeArray(String[] array) {
	    Random rand = new Random();

	    for (int i = array.length - 1; i > 0; i--)
	    {
	        int j = rand.nextInt(i + 1);
	        String tmp = array[i];
	        array[i] = array[j];
	        array[j] = tmp;
	    }
	    return array;
	}	

	public static String[] randomizeArray(ArrayList<String> list) {
		// Shuffles a copy; the list itself keeps its order.
		String[] array=list.toArray(new String[0]);
		return randomizeArray(array);
	}

	public static String[] randomizeArray(List<String> list) {
		String[] array=list.toArray(new String[0]);
		return randomizeArray(array);
	}

	public static int getRandomNumber(int min, int max) {
	    // Both ends are inclusive: min 1, max 6 yields 1 to 6.
	    return (int) Math.floor(Math.random() * (max - min + 1)) + min;
	}

	public enum ConsecutiveType
	{
		Asc,
		Desc
	}
	
	public static int[] shuffleUniqueIndex(int length,ShuffleUniqueIndex.RandType randType) {
		ShuffleUniqueIndex sui=new ShuffleUniqueIndex(length,randType);
		return sui.getResult();
	}
	
	public static List<String> randomizeNoConsecutives(List<String> list,int count) throws Exception {
		Table t=new Table();
		// Inserts a header row named Target into the caller's list, which therefore must be
		// modifiable and keeps the header afterwards; the same name is passed as the column below.
		list.add(0, "Target");
		t.load(list);
		RandomizeNoConsecutives rnc=new RandomizeNoConsecutives(t,"Target",count);
		List<List<String>> rows= rnc.findSequence();
		List<String> result=new ArrayList<String>();
		rows.forEach(r->{
			result.addAll(r);
		});		
		return result;
	}
	
	public static boolean checkConsecutive(final int[] ar,int dist,ConsecutiveType consecutiveType) {
		//Returns true if array is ordered ascending or descending
		//e.g. 1,5,9,13 => dist 4 type Asc
		for(int k=1;k<ar.length;k++) {
			// A non-zero dist requires exactly that step; dist 0 only requires strict order, so
			// equal neighbours fail. Arrays of length 0 or 1 return true.
			if (dist!=0) {
				if (consecutiveType==ConsecutiveType.Asc) {
					if (!(ar[k-1]+dist==ar[k])) {
						return false ;
					}
				}else {
					if (!(ar[k-1]-dist==ar[k])) {
						return false;
					}
				}
			}else {
				//We do not check on fixed distance, just increasing or decreasing
				if (consecutiveType==ConsecutiveType.Asc) {
					if (ar[k-1]>= ar[k]) {
						return false;
					}
				}else {
					if (ar[k-1]<= ar[k]) {
						return false;
					};
				}
				
			}
		}
		return true;
	}
	
	public static String reverseString(String s) {
		StringBuffer sBuf=new StringBuffer(s);
		return sBuf.reverse().toString();	
	}
	
	public static String intArrayToStr(int[] a) {
		return Arrays.toString(a);
	}	

	public static String listToStr(List<?> a) {
		//Return as comma separated string 
		String s="";
		for (Object s1:a) {
			s+=s1;
			// Leaves a trailing comma: [1,2] gives "1,2,"; an empty list gives "".
			s+=",";
		}
		return s;
	}	
	
	public static int getLength(Object s) {
		if (s.getClass()==String.class)	{			return ((String)s).length();		}
		if (s.getClass()==String[].class) {			return ((String[])s).length;		}
		if (s.getClass()==int[].class) {			return ((int[])s).length;		}
		if (s.getClass()==double[].class) {			return ((double[])s).length;		}
		if (s.getClass()==long[].class) {			return ((long[])s).length;		}
		// The primitive array checks above must stay before this cast, because casting an int[] or
		// double[] to Object[] throws ClassCastException; other primitive arrays such as byte[]
		// still reach this cast and throw.
		if (s.getClass().isArray()==true) {			return ((Object[])s).length;		}
		if (List.class.isInstance(s)) {			return ((List<?>)s).size();		}
		if (HashMap.class.isInstance(s)) {			return ((HashMap<?,?>)s).size();		}
		if (Hashtable.class.isInstance(s)) {			return ((Hashtable<?,?>)s).size();		}
		return -1;
	}
	
	//return the string representation of an exception		
	public static String getError(Exception ex) {
		if (ex==null) {
			return null;
		}
		if (ex.getMessage()!=null) {
			return ex.getMessage();
		}else {
			return ex.toString();
		}		
	}	
	
	//Convert a string to a number, throws for wrong formats
	public static int stringToInt(String value){
		return Integer.valueOf(value);
	}
	
	public static double stringToDouble(String value){
		return Double.valueOf(value);
	}
	
	public static double stringToLong(String value){
		return Long.valueOf(value);
	}
	
	
	public static int stringToInt(String value,int defaultVal){
		//Recommended: tryParse()
		return tryParse(value,defaultVal);
	}
	
	public static double stringToDouble(String value,double defaultVal){
		//Recommended: tryParse()
		return tryParse(value,defaultVal);
	}
	
	public static long stringToLong(String value,long defaultVal){
		//Recommended: tryParse()
		return tryParse(value,defaultVal);
	}	
	
	public static int tryParse(String value,int defaultVal) {
		//Try to parse a string as number, return the defaultValue in case of error
        try {
            // A null value throws NumberFormatException here and so yields defaultVal.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }
	
	public static double tryParse(String value,double defaultVal) {
		//Try to parse a string as number, return the defaultValue in case of error
        try {
            // A null value throws NullPointerException here, which is not caught.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

	public static long tryParse(String value,long defaultVal) {
		try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }        
    }
	
	public static int parseHexDec(String input) throws Exception {
	    try {
	        int result;
	        // Only a lowercase 0x prefix selects hex; "0X10" is parsed as decimal and fails. E.g.
	        // 0xD010 gives 53264. Any failure is rethrown with this message only.
	        if (input.startsWith("0x"))  { // e.g. 0xD010
	            result = Integer.parseInt(input.substring(2), 16);
	        } else {
	            result = Integer.parseInt(input);
	        }
	        return result;
	    } catch (Exception ex){
	        throw new Exception("ParseHexDec: Can't parse string:\n"+ input+"\nHex strings should start with 0x -> e.g. 0xD010");
	    }
	}

	//#Converts a string like 0x0afa,0x000f to a byte array
    //#Returns: byte[] array
	//e.g. sString = "0x4a,0x4f,0x48,0x4e,0x41,0x50,0x52,0x49,0x4e,0x54,0x0a,0x0d";
	public static byte[] hexStringToByteAr(String hexStr,boolean use0x,String delimiter) {
	    String[] b=hexStr.replaceAll("\\s+","").split(",");
	    byte[] ar=new byte[b.length];
	    
	    if (use0x==true) {
		    for (int i=0;i<b.length;i++) {
		       // byteValue keeps the low 8 bits, so 0xff gives -1; without a 0x prefix
		       // Integer.decode reads the item as decimal.
		       ar[i]=Integer.decode(b[i]).byteValue();
		    }	    
	    }else {
		    for (int i=0;i<b.length;i++) {
		       ar[i]=Integer.decode("0x"+b[i]).byteValue();
		    }	    	    	
	    }
	    
	    return ar;
	}
	
	////#Converts a string like 74,79,72,78,10,13 to a byte array
	//e.g. sString = "74,79,72,78,10,13";
	public static byte[] stringToByteAr(String str,String delimiter) {
	    // Whitespace is removed first; values above 127 wrap, e.g. "200" gives -56.
	    String[] b=str.replaceAll("\\s+","").split(delimiter);  //split accepts a regular expression
	    byte[] ar=new byte[b.length];
	    
	    for (int i=0;i<b.length;i++) {
	       ar[i]=Integer.valueOf(b[i]).byteValue();			
	    }
	    return ar;
	}	
	
	public static <T> ArrayList<T> arrayListClear(ArrayList<T> list){
		list.clear();
		return list;
	}

	public static <T> ArrayList<T> arrayListAdd(ArrayList<T> list,T item){
		list.add(item);
		return list;
	}

	public static <T> boolean arrayListEquals(ArrayList<T> list1,ArrayList<T> list2){
		return list1.equals(list2);		
	}	
	
	public static <T> int arrayListSize(ArrayList<T> list1){
		return list1.size();		
	}	
	
	public static <T> T arrayListGetItem(ArrayList<T> list1,int index){		
		return list1.get(index);		
	}
	
	public static void asyncSleepEndPage(Page page,int ms) {
		//Ends the page after ms milliseconds
	    var exec = new ScheduledThreadPoolExecutor(1);
	    // Returns at once; the status is changed later on the executor's thread.
	    exec.schedule(new Runnable() {
	        @Override
	        public void run() {
	        	//Set page status to ended
	        	page.status=Page.Status.ENDED;
	        }
	    }, ms, TimeUnit.MILLISECONDS);
	    // The scheduled status change still runs; the thread ends after it.
	    exec.shutdown();
	}
	
	public static String capitalizeFirstChar(String inStr){
		//Capitalize first char and keep rest in lowercase
		return inStr.substring(0,1).toUpperCase()+inStr.substring(1).toLowerCase();
	}
	
	public static ArrayList<String> extractBetweenTags(String tagStart,String tagEnd, String str) {
        return extractBetweenTags(tagStart, tagEnd, str, true);
    }
	
	public static ArrayList<String> extractBetweenTags(String tagStart,String tagEnd, String str,boolean removeTags) {
		ArrayList<String> found = new ArrayList<String>();
		// tagStart and tagEnd go into the regex as written, so metacharacters in them must be
		// escaped. The lazy .+? stops at the nearest tagEnd, DOTALL lets content span lines, and
		// empty content between tags is not matched.
		Pattern expr = Pattern.compile(String.format("(%s(.+?)%s)",tagStart,tagEnd), Pattern.DOTALL);
		Matcher match = expr.matcher(str);
		
		while (match.find()) {
			if (removeTags) {
				found.add(match.group(2));    		//match.group(2) is the content without tags
			}else {
				found.add(match.group(1));
			}
			}
		return found;	  
	}
	
	public static Map<String,String> extractAllTags(String str) {
		//Iterate trough all occurences of all tags
        return extractAllTags(str, "<");
    }
	
	public static Map<String,String> extractAllTags(String str,String tagStart) {
		//Iterate trough all occurrences of all tags
		//With \n to mark line breaks
		Map<String,String> found = new HashMap<String,String>();	
		// Only the first character of tagStart is escaped; tagStart is otherwise read as regex.
		// The tag name must be followed by '>' and a line break, and the text ends at the next
		// line break before a tag starting with tagStart. The closing tag name is not checked.
		// E.g. "<!Intro>\nHello\n<!/Intro>" with "<!" gives Intro -> Hello.
		Pattern expr = Pattern.compile(String.format("(?m)\\%1$s(.*?)\\>\n(.*?)\n\\%1$s.*?\\>",tagStart), Pattern.DOTALL);
		Matcher match = expr.matcher(str);		
		while (match.find()) {
			//match.group(0) = <Tag>text</Tag>
			//match.group(1) = Tag
			//match.group(2) = text
			if (match.groupCount()>1) {
				// A repeated tag name overwrites the earlier text; a literal backslash-n in the
				// text becomes a real line break.
				found.put(match.group(1),match.group(2).replace("\\n", "\n"));						

			}
		}
		return found;
	}
	
	
	public static ArrayList<HashMap<String, String>> extractTags(String tagStart,String tagEnd, List<String> str,boolean removeTags) {
		ArrayList<HashMap<String, String>> hashList=new ArrayList<HashMap<String, String>>();
		ArrayList<String> list=extractBetweenTags(tagStart, tagEnd, String.join("\n", str),removeTags);
		for (String s:list) {
			//We have all entries with some special delimiter markers
			//Split <Eval> by line breaks and convert to hash
			String[] lines=s.trim().split("\n");
			HashMap<String, String> hash=new HashMap<String, String>();
			for (String line:lines) {
				// Every line of a block must contain '='; otherwise parts[1] throws. A value
				// containing a further '=' is cut at it, and a repeated key keeps the last value.
				String[] parts=line.split("=");   //Result should only have two items
				hash.put(parts[0].trim(), parts[1].trim());						
			}			
			hashList.add(hash);
		}
		return hashList;
	}
   
	public static ArrayList<String> extractBetweenTags(String tagStart,String tagEnd,List<String> str,boolean removeTags) {
		return extractBetweenTags(tagStart,tagEnd,String.join("\n",str),removeTags);
	}
	 
	public static ArrayList<String> extractBetween(String separator,String str) {
		//Extract all items between separator (e.g, a comma)
		if (str.length()==0) {
			return new ArrayList<String>();
		}
		// separator is a regex and trailing empty items are dropped; empty input yields an empty
		// list rather than one empty item.
		return new ArrayList<String>(Arrays.asList(str.split(separator)));	    
	}
		
	public static String removeQuotes(String s) {
		//Removes the quotes surrounding the text
		if (s.length()>2) {
			if (s.charAt(0)=='"' && s.charAt(s.length()-1)=='"') {
				return s.substring(1,s.length()-1);
			}
		}
		return s;
	}
	
	public static String replaceDoubleDoubleQuotes(String s) {
		//Removes two quotes "" and replaces with a single quote"
		return s.replaceAll("\"\"", "\"");		
	}
	
	public static ArrayList<LinkedHashMap<String,String>> getRandomizedList(ArrayList<LinkedHashMap<String,String>> srcList){
		//Collection.shuffle() would work on reference, so we get a COPY of the list 
		ArrayList<LinkedHashMap<String,String>> destList = new ArrayList<LinkedHashMap<String, String>>();
		for (int i=0;i<srcList.size();i++) {
			// Copies each map so changes to the shuffled rows do not reach srcList.
			destList.add(new LinkedHashMap(srcList.get(i)));
		}		
		Collections.shuffle(destList);
		return destList;
	}
	
    	
	public static int[] getSubSet(int[] ar,int count) {
		//Take the first elements from array
		return Arrays.copyOf(ar, count);		
	}
	

	public static List<LinkedHashMap<String, String>> getSubList(List<LinkedHashMap<String, String>> srcList,String key,String value){

		List<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
		
		for (int i=0;i<srcList.size();i++) {
			// Every map must contain key, otherwise get() returns null and equals() throws. The
			// matching maps are added as is, not copied.
			if (srcList.get(i).get(key).equals(value)) {
				list.add(srcList.get(i));
			}
		}		
		return list;
	}
	
	//Get all distinct values of a key from a list of maps
	public ArrayList<String> getDistinctItems(ArrayList<LinkedHashMap<String,String>> srcList,String key) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		for (int i=0;i<srcList.size();i++) {
			if (srcList.get(i).containsKey(key)) {
				// Keeps first-seen order.
				if (list.contains(srcList.get(i).get(key))==false) {
					list.add(srcList.get(i).get(key));
				}				
			}
		}		
		return list;
	}
	
	
	//We load a file with a collection of XML style tags
	public static Map<String,String> loadInstr(String path) throws Exception{
		try{
			ArrayList<String> lines = readList(path);
			return extractAllTags(String.join("\n",lines),"<!");
		}catch (Exception ex){
			throw new Exception("loadInstr: " +path+"\n"+ex.getMessage());
		}
	}	


	//Load a UTF-8 file and return arraylist
		public static ArrayList<String> loadListBOM(String path) throws Exception{
			return loadListBOM(path,false);
		}
		
		public static ArrayList<String> loadListBOM(String path,boolean removeLineBreaks) throws Exception{

					
			BufferedReader text=null;
			InputStream stream=null;
			BomInputStream bis=null;
			try{
				//Skip the byte order mark and read the file as UTF-8
				ArrayList<String> lines=new ArrayList<String>();
				stream=new FileInputStream(path);
				bis=new BomInputStream(stream);
				text=new BufferedReader(new InputStreamReader(  bis.skipBom(), "UTF-8" ));
				String s;
				if (removeLineBreaks) {
					//Text may contain line breaks
					//We combine the text to single string and replace quoted text spanning a line break with ##
					StringBuilder sb=new StringBuilder();
						while  ((s=text.readLine()) != null)  {
							sb.append(s);
							sb.append("\n");
						}
						// Without DOTALL the dots stop at line ends, so this matches from the
						// first quote on one line to the last quote on the next line and replaces
						// that whole region, quotes included, with ##; e.g. a,"x<newline>y",b
						// becomes a,##,b. Only one line break per quoted region is joined.
						Pattern p = Pattern.compile("\".*\\n.*\"");
						Matcher m = p.matcher(sb);
						s = m.replaceAll("##");
						return new ArrayList<String>(Arrays.asList(s.split("\n")));
				
				}else {
					while  ((s=text.readLine()) != null)  {
						s=s.replace("\\n", "\n");
						lines.add(s);
					}
					return lines;
				}
					
								
			}
			catch (Exception ex){
				throw new Exception("loadListBOM: " +path+"\n"+ex.getMessage());
			}finally {
				if (text!=null) {text.close();}
				if (bis!=null) {bis.close();}
				if (stream!=null) {stream.close();}
			}		
		}

		//Load stimuli from column and return as single delimited string
		public static String loadListAsString(String fileName,String column,String delimiter) throws Exception {
			Table t=new Table();
			t.load(fileName);
			
			return t.getColumnAsString(column,delimiter);
		}
	
		public static ArrayList<String> loadList (String fileName) throws Exception{
			//we always use the stimuli path
			return readList(fileName);
		}
		
		public static ArrayList<String> readList (String fileName) throws Exception{
			try{
				// Paths are relative to the stimuli folder under the working directory, unlike
				// loadListBOM, which uses path as given.
				return new ArrayList<String>(Files.readAllLines(Paths.get("stimuli/"+fileName), StandardCharsets.UTF_8));
			}
			catch (Exception ex){
				throw new Exception("readList: " +fileName+"\n"+ex.getMessage());
			}
		}

		public static void writeList (String fileName,List<String> list) throws Exception {
			try{
				// Creates or overwrites the file; the stimuli folder must already exist.
				Files.write(Paths.get("stimuli/"+fileName), list, StandardCharsets.UTF_8);
			}
			catch (Exception ex){
				throw new Exception("writeList: " +fileName+"\n"+ex.getMessage());
			}
		}
		

		public static String getDateTime() {
			// Zero-padded fields with no colons or spaces, so names sort in time order and fit in
			// file names.
			return  LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd__HH_mm_ss")); 		
		}
		
		public static String getCurrentPath() {
			return new File("").getAbsolutePath();
		}
		
		public static String getSelfPacedString(List<String> lines,int index,String mask) {
			String s="";
			for (int i=0;i<lines.size();i++) {
				if (i==index) {
					s+=lines.get(i) + " ";
				}else {
					// Each other entry is masked by mask repeated once per char, each followed by
					// a space: ["The","cat"], index 1, mask "-" gives "--- cat ".
					s+=repeatString(mask,lines.get(i).length()) + " ";
				}
			}
			return s;
		}
		
		public static double[] pdf(double[] x, double mu, double sd)
		{
		    double[] r = new double[x.length];
		    for(int i = 0; i < x.length; ++i)
		        r[i] = Math.exp(-.5*((x[i] - mu)*(x[i] - mu))/(sd*sd)) / ((sd)*Math.sqrt(2*Math.PI));
		    return r;
		}
		
		public static double max(double[] ar) {
            double m=Double.NEGATIVE_INFINITY;
            
            for(int i=0;i<ar.length;i++) {
                    // NaN entries never win; an empty array returns negative infinity.
                    if (ar[i]>m) {
                            m=ar[i];
                    }
            }	
            return m;
    }
    
    public static int maxIndex(double[] ar) {
            double m=Double.NEGATIVE_INFINITY;
            int index=-1;
            
            for(int i=0;i<ar.length;i++) {
                    // Ties keep the first index; empty, all-NaN or all negative-infinity arrays
                    // give -1.
                    if (ar[i]>m) {
                            m=ar[i];
                            index=i;
                    }
            }	
            return index;		
    }
    
    
    public static double min(double[] ar) {
            double m=Double.POSITIVE_INFINITY;
            
            for(int i=0;i<ar.length;i++) {
                    if (ar[i]<m) {
                            m=ar[i];
                    }
            }	
            return m;		
    }
    
    public static int minIndex(double[] ar) {
            double m=Double.POSITIVE_INFINITY;
            int index=-1;
            
            for(int i=0;i<ar.length;i++) {
                    // Ties keep the first index; empty, all-NaN or all positive-infinity arrays
                    // give -1.
                    if (ar[i]<m) {
                            m=ar[i];
                            index=i;
                    }
            }	
            return index;		
    }
    
    
    
		
	/**
	 * Immutable map with uppercase keys; get(null) on it throws.
	 */
	public static Map<String,Color> colorMap=Map.ofEntries(
			Map.entry("BLACK",Color.BLACK),
			Map.entry("RED",Color.RED),
			Map.entry("GREEN",Color.GREEN),
			Map.entry("BLUE",Color.BLUE),
			Map.entry("YELLOW",Color.YELLOW),
			Map.entry("WHITE",Color.WHITE),
			Map.entry("GRAY",Color.GRAY),
			Map.entry("CYAN",Color.CYAN),
			Map.entry("DARK_GRAY",Color.DARK_GRAY),
			Map.entry("MAGENTA",Color.MAGENTA),
			Map.entry("ORANGE",Color.ORANGE),
			Map.entry("PINK",Color.PINK)
		);
	
	public static Color stringToColor(String colorStr) {
		//Convert a color name to an AWT color
		return colorMap.get(colorStr);
	}
	

	public static Color colorFromRGB(String colorStr) {
		//Can use a named color or RGB format '115,115,115' 
		//remove quotes
		if (colorStr.contains(",")) {
			//We hope this is an RGB format
			colorStr=colorStr.replace("\"","");
			// Spaces are allowed only after commas; components above 255 make the Color
			// constructor throw.
			Pattern p = Pattern.compile("([0-9]+), *([0-9]+), *([0-9]+)");
			Matcher m=p.matcher(colorStr);
			if (m.matches()) {
				return new Color(Integer.valueOf(m.group(1)),
						Integer.valueOf(m.group(2)),
						Integer.valueOf(m.group(3)));
			}else {
				return null;
			}
		}else {
			//Color is given by name
			colorStr=colorStr.toUpperCase();
			return colorMap.get(colorStr);
		}	
	}
	
	public static String  getRGBString(Color color) {
		// Output such as "115, 115, 115" is accepted back by colorFromRGB.
		return String.format("%d, %d, %d",color.getRed(),color.getGreen(),color.getBlue());
	}	
	
	
    public static double rectangleOverlap(RectangleD rect1,RectangleD rect2) {
        //Compute the overlap of two rectangles
        double aoi=Math.max(0, (
        						 Math.min(rect1.x+rect1.width,rect2.x+rect2.width) - Math.max(rect1.x,rect2.x) ) ) 
              * Math.max(0, ( Math.min(rect1.y+rect1.height, rect2.y+rect2.height) - Math.max(rect1.y,rect2.y)));        //Area of intersection
        double aou=rect1.width*rect1.height + rect2.width*rect2.height -aoi;       //Area of union
        // Intersection over union: (0,0,2,2) and (1,1,2,2) give 1/7, about 0.143; disjoint
        // rectangles give 0, two zero-area rectangles 0/0.
        return aoi/aou;
    }
		
	   		
	public static double cumulativeProbability(double x,double mean,double std) {
		 //Get the value of the cumulative distribution function of the normal 
		 //distribution for the given value, mean, and standard deviation
		double parameter=(x-mean)/( std * Math.sqrt(2) );		
		return (0.5*(1+erf(parameter)));
	}
	
	public static double cumulativeProbability(double z) {
		 //Get the value of the cumulative distribution function of the standard normal 
		 //distribution for the given z value
		//ErrorFunction Approximation
		double parameter=z/ Math.sqrt(2);		
		// E.g. z 0 gives 0.5 and z 1.96 about 0.975.
		return (0.5*(1+erf(parameter)));
	}	

	public static double erf(double z) {
	      double t = 1.0 / (1.0 + 0.5 * Math.abs(z));

	      // use Horner's method
	      double ans = 1 - t * Math.exp( -z*z - 
	              1.26551223 +
	                              t * ( 1.00002368 +
	                              t * ( 0.37409196 + 
	                              t * ( 0.09678418 + 
	                              t * (-0.18628806 + 
	                              t * ( 0.27886807 + 
	                              t * (-1.13520398 + 
	                              t * ( 1.48851587 + 
	                              t * (-0.82215223 + 
	                              t * ( 0.17087277))))))))));
	      // erf is odd, so negative z reuses the result for |z| with the sign flipped.
	      if (z >= 0) return  ans;
	      else        return -ans;
	}    	
	
	public static void createDirectory(String path) throws Exception {
		File dir=new File(path);
		if (dir.exists() && dir.isDirectory()) {
			//Dir already exits
		}else {
			if (dir.mkdirs()==false) {
				// Also thrown when path is an existing regular file; the message names only the
				// last path part.
				throw new Exception("Can't create directory: "+dir.getName());
			}			
		}
	}
	
}
