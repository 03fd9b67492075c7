/*
 * Strips <font color='...'> tags from a sentence and records each one's start index in the
 * stripped text, its color and its inner text. getTags walks the sentence and hands each "<font"
 * to parseFont, which rewrites the sentence and returns where scanning resumes, so getSentence and
 * getList reflect the tags only after getTags has run.
 */
package cyvavo.engine.graphics.openglnanovg.htmlParser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLParser {

    public String getSentence() {
        return sentence;
    }
    String sentence;
    public HTMLParser(String sentence){
        this.sentence=sentence;
    }
    public void getTags(){
        for(int i=0; i<sentence.length(); ){
            if(sentence.charAt(i)=='<'){
                if(sentence.startsWith("<font",i)){
                    i=parseFont(i);
                }else{
                    i++;
                }
            }else{
                i++;
            }
        }
    }
    int parseFont(int i){
        int start=i;
        for(; i<sentence.length(); i++){
            if(sentence.startsWith("</font>",i)){
                break;
            }
        }
        String line=sentence.substring(start,i);
        Pattern p=Pattern.compile("<font\\s+color\\s*=\\s*'([A-Za-z0-9#]+)'\\s*>(.+)",Pattern.DOTALL);
        Matcher m=p.matcher(line);
        if(m.find()){
            htmlList.add(new HTMLIndex(start,m.group(1),m.group(2)));//add to the list
            // 7 is the length of "</font>", when the tag is closed.
            sentence=sentence.substring(0, start)+m.group(2)+sentence.substring(Math.min(i+7,sentence.length()));//clear the font tag. So the sentence won't be affected
            return start+m.group(2).length();

        }else{
            if(i>start){
                return i;
            }else{
                return i+1;
            }
        }

    }

    public ArrayList<HTMLIndex> getList(){
        return htmlList;
    }
    ArrayList<HTMLIndex> htmlList=new ArrayList<>();
}
