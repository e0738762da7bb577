/*
 * Replaces the characters of a string one by one through a lookup map, and converts strings to and
 * from comma-separated character codes. getMap pairs two constant tables by index into OLD_MAP
 * once, when the class loads. change reads that map for each character, unless App.MCU_VERSION is
 * set, in which case the whole call goes to ISOString2Utils.
 */
package com.calvenex.isommelier.util;

import com.calvenex.isommelier.common.App;

import java.util.HashMap;
import java.util.Map;

public class ISOStringUtils {
    /**
     * Each char here is a key whose replacement is the char at the same index of PLAIN_CHARS, so
     * the two strings must stay aligned whenever either is edited.
     */
    public static final String SOURCE_CHARS = "\u00c0\u00c1\u00c2\u00c4\u00c3\u00c6\u00c5\u0100\u00df\u00c7\u00c8\u00c9\u00ca\u00cb\u00d1\u00ce\u00cd\u00d3\u00d5\u00d4\u00d2\u00d6\u014c\u00d8\u0152\u00dc\u00d9\u00db\u00da\u00e0\u00e1\u00e2\u00e4\u00e3\u00e6\u00e5\u0101\u00df\u00e7\u00e8\u00e9\u00ea\u00eb\u00f1\u00ee\u00ed\u00f3\u00f5\u00f4\u00f2\u00f6\u014d\u00f8\u0153\u00fc\u00f9\u00fb\u00fa\u0411\u0412\u0413\u0414\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041f\u0422\u0423\u0424\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0431\u0432\u0433\u0434\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043f\u0442\u0443\u0444\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    
    public static final String PLAIN_CHARS = "AAAAAAAABCEEEENIIOOOOOOOEUUUUaaaaaaaabceeeeniioooooooeuuuubBCAEKBNNKNMHNTyOUyWWbbbEKR6BcAekBnnknmhntyouywwbbbekr";

    static Map<Integer,Character> getMap( String sourceChars, String plainChars )
    { 
        // plainChars must be at least as long as sourceChars or charAt throws
        // StringIndexOutOfBoundsException; extra trailing chars in plainChars are ignored.
        int sourceLen = sourceChars.length();
        Map<Integer,Character> map = new HashMap<Integer, Character>();
         
        for( int i = 0; i < sourceLen; i++ )
        {  
            char key = sourceChars.charAt(i); 
             
            char value = plainChars.charAt(i); 
            
            Character characterValue = new Character(value);
            // A char that appears twice in sourceChars keeps the value from its last position.
            map.put((int)key, characterValue);
        } 
        return map;
    } 
    
    /* 載入兩個等長的字串，以第一個字串中的字，
	 * 作為key，第二個字串中的字，作為value，
	 * 組成Map 物件
	 */
   
    	private static Map<Integer,Character> OLD_MAP = getMap(SOURCE_CHARS,PLAIN_CHARS);

     /* 執行轉換，
	 * 傳回轉換後的字串。
	 */
    public static String change(String s) {
        // Null input yields a four-space string rather than null.
        if (s==null){
    		return "    ";
    	}
    	// Any non-null MCU_VERSION sends the conversion elsewhere, and OLD_MAP is then not
    	// consulted.
    	if (App.MCU_VERSION!=null){
    		return ISOString2Utils.change(s);
    	}
    	int i;  
		 StringBuilder builder = new StringBuilder(s);
		 for (i=0 ;i< s.length()  ; i++ ){ 
				// Boxing as Integer matches the map's key type; a Character key would never equal
				// an Integer key, so every lookup would miss.
				Integer key = new Integer(builder.charAt(i)); 
				Character v = OLD_MAP.get( key );
				//如果原字母的鍵值不存在於OLD_MAP 中，v會是null
				if( v != null )  //所以當v != null 時，才進行置換
				{  
					builder.setCharAt(i, v  ); 
				} 
		 } 
		 // The result has the input's length; characters without a key pass through unchanged.
		 return builder.toString();
    }

    public static void main1(String args[])  
    {     
        // Runs the source table through change, then round-trips it through stringToAscii and
        // asciiToString, printing the converted string a second time.
        String s = "\u00c0\u00c1\u00c2\u00c4\u00c3\u00c6\u00c5\u0100\u00df\u00c7\u00c8\u00c9\u00ca\u00cb\u00d1\u00ce\u00cd\u00d3\u00d5\u00d4\u00d2\u00d6\u014c\u00d8\u0152\u00dc\u00d9\u00db\u00da\u00e0\u00e1\u00e2\u00e4\u00e3\u00e6\u00e5\u0101\u00df\u00e7\u00e8\u00e9\u00ea\u00eb\u00f1\u00ee\u00ed\u00f3\u00f5\u00f4\u00f2\u00f6\u014d\u00f8\u0153\u00fc\u00f9\u00fb\u00fa\u0411\u0412\u0413\u0414\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041f\u0422\u0423\u0424\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0431\u0432\u0433\u0434\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043f\u0442\u0443\u0444\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";    
        System.out.println( "befor change s is " );    
        System.out.println("befor change s is "+s);    
        s = change(s);    
        System.out.println("after change s is "+s);    
        s=stringToAscii(s);
        System.out.println(s);    
        s=asciiToString(s);
        System.out.println(s);    
        
    } 
    
    public static String stringToAscii(String value)  
    {  
        // For example "AB" becomes "65,66"; a comma follows every code but the last, and an empty
        // string yields "".
        StringBuffer sbu = new StringBuffer();  
        char[] chars = value.toCharArray();   //将字符串转为字符数组  
        for (int i = 0; i < chars.length; i++) {  
            if(i != chars.length - 1)  
            {  
                sbu.append((int)chars[i]).append(",");  
            }  
            else {  
                sbu.append((int)chars[i]);  
            }  
        }  
        return sbu.toString();  
    }  
    
    public static String asciiToString(String value)  
    {  
        StringBuffer sbu = new StringBuffer();  
        // Reverses stringToAscii, so "65,66" becomes "AB"; an empty input or any non-numeric piece
        // makes parseInt throw NumberFormatException.
        String[] chars = value.split(",");  
        for (int i = 0; i < chars.length; i++) {  
            sbu.append((char) Integer.parseInt(chars[i]));  
        }  
        return sbu.toString();  
    }  
}
