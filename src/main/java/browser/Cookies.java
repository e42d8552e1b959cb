/*
 * Moves WebView cookies between Android's CookieManager and a local cookies table keyed by URL,
 * and can expire all cookies of a URL. SaveToDatabase stores either the string it is given or the
 * live cookies of the URL. SaveToPage does the reverse: it writes the given string, or the stored
 * one, back into CookieManager pair by pair. Every method works through the one CookieManager
 * instance held in a static field.
 */
package browser;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.torvarex.main.App;

import java.util.HashSet;

public class Cookies {
    /**
     * The CookieManager instance is fetched once, when the class is loaded, and shared by every
     * method.
     */
    private static CookieManager _CookieManager = CookieManager.getInstance();
    public static void SaveToDatabase(String cookies,String url) {
        // Passing an empty string means "take the current cookies of this URL". getCookie can
        // return null, and then no row is inserted for a new URL.
        if(cookies.equals("")){
            cookies = _CookieManager.getCookie(url);
        }
        String sql = "select * from cookies where url =? order by id Asc limit 1";
        Cursor cursor = App.db.rawQuery(sql,new String[]{String.valueOf(url)});
        if(cursor.getCount()==0){
            if(cookies!=null){
                App.db.execSQL("insert into cookies(url,cookies) values(?,?)", new Object[]{String.valueOf(url), cookies});
            }
        }else{
            // An existing row is always overwritten. String.valueOf(null) stores the text "null",
            // which SaveToPage checks for below.
            App.db.execSQL("UPDATE  cookies SET cookies=? WHERE url=?", new Object[]{String.valueOf(cookies), String.valueOf(url)});
        }
        cursor.close();
    }

    public static void SaveToPage(String cookies,String url) {
        if(!cookies.equals("")){
            // Pairs are split on ';' and then on '='. Only the first two parts are kept, so
            // "t=x=y" is set as "t=x", and in " b=2" the leading space stays on the name.
            String[] mcookies = cookies.split(";");
            for (int i = 0; i < mcookies.length; i++) {
                String[] mc = mcookies[i].split("=");
                if(mc.length>1){
                    _CookieManager.setCookie(url,mc[0]+"="+mc[1]);
                }
            }
        }else{
            String sql = "select * from cookies where url =? order by id Asc limit 1";
            Cursor cursor = App.db.rawQuery(sql,new String[]{String.valueOf(url)});
            int count = cursor.getCount();
            if(count >0){
                cursor.moveToFirst();
                String cook =cursor.getString(cursor.getColumnIndex("cookies"));
                Log.e("COOKIES",cook+"<=====");
                // A stored "null" marks a URL that had no cookies when it was saved, so nothing is
                // written back.
                if(!cook.equals("null")){
                    String[] mcookies = cook.split(";");
                    for (int i = 0; i < mcookies.length; i++) {
                        String[] mc = mcookies[i].split("=");
                        if(mc.length>1){
                            _CookieManager.setCookie(url,mc[0]+"="+mc[1]);
                        }
                    }
                }
            }
            cursor.close();
        }
    }



    // 将该域名下的所有cookie设为过期
    public static void deleteCookiesForDomain(String url) {
        if ( _CookieManager == null ) {
            return;
        }
        // hack to remove cookies for sub domains (like .vimeo.com)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB &&
                url.startsWith(".")) {
            url = url.substring(1);
        }
        String cookieString = _CookieManager.getCookie(url);
        if(cookieString != null) {
            String[] cookies = cookieString.split(";");
            for (String cookie: cookies) {
                String[] cookieParts = cookie.split("=");
                // Each cookie name is set again with an empty value and an expiry date in the
                // past, which makes CookieManager drop it.
                _CookieManager.setCookie(url, cookieParts[0] + "=; Expires=Wed, 31 Dec 2015 23:59:59 GMT");
            }
            // flush writes the changes to storage.
            _CookieManager.flush();
        }
    }

    // all host variations of the url
    private static HashSet<String> getDomainSet(String url) {
        HashSet<String> domainSet = new HashSet<String>();
        String uri = Uri.parse(url).getHost();
        domainSet.add(uri);
        domainSet.add("."+uri);
        if( uri.indexOf(".") != uri.lastIndexOf(".")) {
            domainSet.add(uri.substring(uri.indexOf('.')));
        }
        return domainSet;
    }

}
