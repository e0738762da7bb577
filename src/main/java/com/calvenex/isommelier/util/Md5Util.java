/*
 * Turns a string into an MD5 digest written as lowercase hex, either all 32 digits or the middle
 * 16, and also offers a reversible per-character XOR. Both digest methods run the same byte-to-hex
 * loop, and they return null only when the platform offers no MD5 MessageDigest.
 */
package com.calvenex.isommelier.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	
	public static String md5_32(String plainText) {  
        String re_md5 = "" ;  
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            // getBytes() with no argument uses the platform default charset, so the digest depends
            // on it; a null plainText throws NullPointerException here because md5_32 has no null
            // check.
            md.update(plainText.getBytes());  
            byte b[] = md.digest();  
  
            int i;  
  
            StringBuffer buf = new StringBuffer("");  
            for (int offset = 0; offset < b.length; offset++) {  
                i = b[offset];  
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example,
                // byte -1 becomes 255 and is written "ff".
                if(i<0)  
                    i+= 256;  
                // Values under 16 give one hex digit, so the leading zero keeps each byte two
                // characters wide: 10 becomes "0a", and 16 digest bytes always give 32 characters.
                if(i<16)  
                    buf.append("0");  
                buf.append(Integer.toHexString(i));  
            }  
              
            re_md5 = buf.toString();  
              
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
            return null;
        }
        return re_md5 ;  
    }  
      
      /** 
       * 16位的加密 
       * 实际上是32位加密后的substring,也就是将32位md5加密后的字符串,索引8到24的字符串取出来. 
       * 从substring函数可以看到str2=str1.substring(beginIndex, endIndex); 
       * endIndex(结束索引)取不到,则取到23结束. 
       * @param plainText 
       * @return 空字符串输入时返回"" 
       */  
      public static String md5_16(String plainText) {  
          String re_md5 = "" ;  
          try {  
        	  if(plainText==null||plainText.equals("")){
        		  return "";
        	  }
        	  
        	  MessageDigest md = MessageDigest.getInstance("MD5");  
              md.update(plainText.getBytes());  
              byte b[] = md.digest();  
      
              int i;  
      
              StringBuffer buf = new StringBuffer("");  
              for (int offset = 0; offset < b.length; offset++) {  
                  i = b[offset];  
                  if (i < 0)
                      i += 256;  
                  if (i < 16)
                      buf.append("0");  
                  buf.append(Integer.toHexString(i));  
              }  
              //32位加密  
              re_md5 = buf.toString();  
              //16位的加密  
              re_md5 = re_md5.substring(8, 24);  
      
          } catch (NoSuchAlgorithmException e) {  
              e.printStackTrace();  
              return null;
          }  
          return re_md5 ;  
      }  
      
      /**
       * XORs every char with 0x74, and applying the same XOR again undoes it, so calling this
       * twice returns the input: 'a' (0x61) becomes 0x15, then 0x61 again. Null or empty input
       * returns null, unlike md5_16, which returns "".
       */
      public static String decryptMD5(String input){
    	  if(input==null||input.equals("")){
    		 return null; 
    	  }
    	  char[] arr=input.toCharArray();
    	  for(int i=0;i<arr.length;i++){
    	      arr[i] ^= 0x74;
    	  }
    	  return new String(arr);
      }

}
