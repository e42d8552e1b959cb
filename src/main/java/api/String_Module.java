/*
 * Static text helpers: truncation to a byte budget in a given charset, HTML and whitespace
 * stripping used by the link-copy bridge, and a word count that mixes Chinese and English.
 */
package api;

import java.io.UnsupportedEncodingException;

public class String_Module {

    //以字节进行分割
    public static  String substring(String str, int toCount, String charsetName) throws UnsupportedEncodingException{
        if(null == str){
            return null;
        }
        StringBuilder reStr = new StringBuilder();
        char[] tempChar = str.toCharArray();
        for(int i=0,count = 0; i < tempChar.length && count < toCount; i++){
            String s1 = String.valueOf(tempChar[i]);
            byte[] b = s1.getBytes(charsetName);
            count += b.length;
            if(count<=toCount){
                reStr.append(tempChar[i]);
            }else {
                break;
            }
        }
        return reStr.toString();
    }

    public static String delHtmlTags(String content) {
        String scriptRegex="<script[^>]*?>[\\s\\S]*?<\\/script>";
        String styleRegex="<style[^>]*?>[\\s\\S]*?<\\/style>";
        String htmlRegex="<[^>]+>";
        // "\\s*" also matches empty strings, which replaceAll replaces with nothing, so the net
        // effect is removing every whitespace character, including spaces between words.
        String spaceRegex="\\s*|\t|\r|\n";
        // 将script标签的内容替换为空
        content = content.replaceAll(scriptRegex, "");
        // 将style标签的内容替换为空
        content = content.replaceAll(styleRegex, "");
        // 将html标签的内容替换为空
        content = content.replaceAll(htmlRegex, "");
        // 将空格和空字符替换为空
        content = content.replaceAll(spaceRegex, "");
        return content.trim();
    }


    /**
     * 统计中英文单词数
     */
    public static int wordCount(String string){
        int count = 0;
        if (string == null)
            return count;
        String tempWord = string.replaceAll("[\\u4e00-\\u9fa5]", "");
        String[] wordArray = tempWord.split("[\\p{P}\\p{S}\\p{Z}\\s]+");
        count = string.length() - tempWord.length() + wordArray.length;
        // A leading separator or an all-Chinese input, such as "你好" splitting to [""], yields an
        // empty first piece that must not count as a word.
        if(wordArray.length > 0 && wordArray[0].length() < 1)
            count--;
        if(wordArray.length > 1 && wordArray[wordArray.length -1].length() < 1)
            count--;
        return count;
    }


}
