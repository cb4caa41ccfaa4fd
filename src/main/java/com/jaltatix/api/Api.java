/*
 * Wraps the app's HTTP calls to its GPS, account, update, picture and patrol servers: each method
 * builds a URL, a header map or a body and hands it to the shared HttpEngine. Most URLs are picked
 * by whether CountryMap reports the stored country index as China, and GPS, picture and patrol
 * calls also check the saved login mode, where a custom mode uses the saved "Ip" preference.
 * Picture and patrol server addresses are fetched lazily into static fields read by getPictureUrl
 * and getCheckUrl. Callers fetch them when unset, most fetch them again after a null response, and
 * the static Reset methods clear them. Responses come back as raw strings or bytes, and a few are
 * parsed with Gson.
 */
package com.jaltatix.api;

import android.content.Context;
import android.util.Pair;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.HttpEngine;
import com.jaltatix.entity.AppPassword;
import com.jaltatix.entity.CountryMap;
import com.jaltatix.entity.User;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton entry point for server requests. The picture and patrol addresses are static, so every
 * instance and every static Reset call share them.
 */
public class Api {
    private static final String TAG = Api.class.getSimpleName();
    private static final String REQUEST_MOTHOD_POST = "POST";
    private static final String URL_SENDEXCEPTION = "http://www.cnserver.example/ptt/webserver?event=offline&operation=sendException";
    /**
     * Created on the first getInstance call. Only that first call's Context is kept.
     */
    private static Api instance = null;
    private Context context;
    /**
     * One engine shared by all requests. Every method here delegates its network work to it.
     */
    private static HttpEngine httpEngine = HttpEngine.getInstance();

    private static Gson gson = new Gson();

    private Api(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so the Context
     * stored is the one from the very first call.
     */
    public static Api getInstance(Context context) {
        if (instance == null) {
            instance = new Api(context);
        }
        return instance;
    }


    /**
     * In custom login mode the GPS server is the saved "Ip" preference on port 7777. Otherwise it
     * is the China or international GPS host. An unset mode preference defaults to
     * LoginMode_Country and so takes the country branch.
     */
    public String getGPSServerUrl(){
        String gpsUrl;
        if(AndroidUtil.loadSharedPreferences(context, Constant.LoginMode, Constant.LoginMode_Country) == Constant.LoginMode_Custom) {
            gpsUrl = "http://"+AndroidUtil.loadSharedPreferences(context, "Ip", "0.0.0.0")+":7777/";
        }else{
            if(CountryMap.getCountry().isChina(PocService.getCountryIndex(context))){
                gpsUrl = "http://gps.cnserver.example:8080/";
            }else{
                gpsUrl = "http://gps.intlserver.example:8080/";
            }
        }
        Log.i(TAG,"getGPSServerUrl:"+gpsUrl);
        return gpsUrl;
    }

    /**
     * Always returns the country-based GPS host and ignores the login mode. This lets custom-mode
     * callers add the normal server as a second target.
     */
    public String getCommonGPSServerUrl() {
        String gpsUrl;
        if (CountryMap.getCountry().isChina(PocService.getCountryIndex(context))) {
            gpsUrl = "http://gps.cnserver.example:8080/";
        } else {
            gpsUrl = "http://gps.intlserver.example:8080/";
        }
        Log.i(TAG, "getCommonGPSServerUrl:" + gpsUrl);
        return gpsUrl;
    }

    /**
     * Posts a GetLatLngV2 request for one user and a time value, and returns the raw response text
     * or whatever requestHttp returns on failure.
     */
    public String getUsersPosition(long id,String time){
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetLatLngV2");
        map.put("UserId", String.valueOf(id));
        map.put("Time", time);
        String[] urls;
        // In custom mode both the custom server and the country server are passed, custom first.
        // In other modes only the country server is used.
        if(AndroidUtil.loadSharedPreferences(context, Constant.LoginMode, Constant.LoginMode_Country) == Constant.LoginMode_Custom) {
            // 需要同时向工作模式和正常模式的GPS服务器发送请求
            urls = new String[]{getGPSServerUrl(), getCommonGPSServerUrl()};
        }else{
            urls = new String[]{getGPSServerUrl()};
        }
        Log.i(TAG,"getUsersPosition:"+map);
        String json = httpEngine.requestHttp(urls, REQUEST_MOTHOD_POST, map, null, 0,3000);
        Log.i(TAG,"getUsersPosition:"+json);
        return json;
    }

    /**
     * Uses GetTrack with only a start when begin is null, and GetTrackV2 with start and end
     * otherwise. The query pieces are packed into the single "param" value: id 42, begin "t1",
     * time "t2" gives "42&start=t1&end=t2".
     */
    public String GetTrack(long id,String begin,String time){
        Map<String, String> map = new HashMap<>();
        if (begin == null) {
            String param = id + "&start=" + time;
            map.put("Method", "GetTrack");
            map.put("param", param);
        } else {
            String param = id + "&start=" + begin + "&end=" + time;
            map.put("Method", "GetTrackV2");
            map.put("param", param);
        }
        Log.e(TAG,"GetTrack:"+id+","+begin+"-"+time);
        String[] urls;
        // Same URL choice as getUsersPosition: custom mode queries both GPS servers, other modes
        // only the country one.
        if(AndroidUtil.loadSharedPreferences(context, Constant.LoginMode, Constant.LoginMode_Country) == Constant.LoginMode_Custom) {
            // 需要同时向工作模式和正常模式的GPS服务器发送请求
            urls = new String[]{getGPSServerUrl(), getCommonGPSServerUrl()};
        }else{
            urls = new String[]{getGPSServerUrl()};
        }
        String str = httpEngine.requestHttp(urls, REQUEST_MOTHOD_POST, map, null, 0,3000);
        Log.e(TAG,"GetTrack:"+str);
        return str;
    }

    private static final String URL_IMEI_CN = "http://www.cnserver.example/ptt/webserver?event=offline&operation=getUserBySim";
    private static final String URL_IMEI_EN = "http://www.intlserver.example/ptt/webserver?event=offline&operation=getUserBySim";

    /**
     * 根据GPS模块标识信息（一般是IMEI，也可能会是序号等）获取 密码  如果获取不到则，说明这个账号不存在或者这个IMEI非法
     */
    public User getAccountPwd(String rsIMSI){
        // URL-encodes the identifier before it goes into the query string. If UTF-8 is reported
        // unsupported, the raw value is appended instead.
        try {
            rsIMSI = URLEncoder.encode(rsIMSI,"utf-8");// UTF-8
        }catch (UnsupportedEncodingException e){
            Log.i(TAG,"getAccountPwd:"+e.getMessage());
        }
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_IMEI_CN : URL_IMEI_EN;
        url += "&sim="+ rsIMSI;
        Log.i(TAG,"getAccountPwd:"+url);
        // The same URL is passed twice in the list given to requestHttp.
        String json = httpEngine.requestHttp(new String[]{url,url}, REQUEST_MOTHOD_POST, null, null,0);
        Log.i(TAG,"getAccountPwd:"+json);
        // Three outcomes: null when the request gives nothing, an empty User when the server
        // answers "0", and otherwise a User parsed from JSON. A parse failure is logged and yields
        // null, so callers must handle null in two cases.
        if (json == null) {
            return null;
        } else if (json.equals("0")) {
            return new User();
        } else {
            Type type = new TypeToken<User>() {
            }.getType();
            User user = null;
            try {
                user = gson.fromJson(json, type);
            } catch (Exception e) {
                Log.e(TAG, "getAccountPwd: " + e.getMessage());
            }
            return user;
        }
    }

    private static final String VERSION_URLS_iptalkie = "http://www.partner.example/update/update.xml";
    private static final String VERSION_URLS_CN = "http://www.downloads.example/DownloadServer/download/AndroidPoc/AndroidPocVersion-";
    private static final String VERSION_URLS_EN = "http://update.intlserver.example/DownloadServer/download/AndroidPoc/AndroidPocVersion-";
    private static final String VERSION_URLS_SIYABUSA = "http://www.partner.example/customer/update";

    /**
     * Builds an ordered list of update-descriptor URLs. One product-specific URL comes first for
     * VERSION_iptalkie or VersionType 208. Then come both generic XMLs, the country's own server
     * before the other. For VersionType 5 in China the list is the CN then the EN
     * "AndroidPocVersion-5.xml".
     */
    public String getServerVersion() {
        ArrayList<String> temList = new ArrayList<>();
        if (Config.VersionType == Config.VERSION_iptalkie) {
            temList.add(VERSION_URLS_iptalkie);
        }else if(Config.VersionType == 208){
            temList.add(VERSION_URLS_SIYABUSA);
        }
        if (CountryMap.getCountry().isChina(PocService.getCountryIndex(context))) {
            temList.add(VERSION_URLS_CN + Config.VersionType + ".xml");
            temList.add(VERSION_URLS_EN + Config.VersionType + ".xml");
        } else {
            temList.add(VERSION_URLS_EN + Config.VersionType + ".xml");
            temList.add(VERSION_URLS_CN + Config.VersionType + ".xml");
        }
        // Copies the list into an array of exactly its size, the form requestHttp takes.
        String[] urls = new String[temList.size()];
        temList.toArray(urls);
        String xml = httpEngine.requestHttp(urls, REQUEST_MOTHOD_POST, null, null,0);
        Log.i(TAG,"getServerVersion:"+xml);
        return xml;
    }

    /**
     * Sends the error text as a form body "exception=<url-encoded text>" in UTF-8 bytes, with the
     * byte length given to requestHttp. If building the body throws, data stays null, no request
     * is made and null is returned.
     */
    public String sendException(String error){
        byte[] data = null;
        try{
            String param = "exception="+URLEncoder.encode(error,"utf-8");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(param.getBytes("utf-8"));
            data = byteStream.toByteArray();
        }catch (Exception e){
            Log.e(TAG,"sendException: "+e.getMessage());
        }
        String result = null;
        if (data != null) {
            result = httpEngine.requestHttp(URL_SENDEXCEPTION, REQUEST_MOTHOD_POST, null, data, data.length);
        }
        return result;
    }

    private static final String URL_GETAUTH_CN = "http://www.cnserver.example/ptt/org_authpwd.jsp?operation=GetAuth";
    private static final String URL_GETAUTH_EN = "http://www.intlserver.example/ptt/org_authpwd.jsp?operation=GetAuth";

    /**
     * Helper for query values. It passes null through as null and falls back to the unencoded
     * value if UTF-8 encoding is reported unsupported.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "encodeParam: " + e.getMessage());
            return value;
        }
    }

    /**
     * Fetches the auth value for an account from the country's org_authpwd endpoint, with the
     * account URL-encoded.
     */
    public String getAuth(String account){
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_GETAUTH_CN : URL_GETAUTH_EN;
        url += "&account="+ encodeParam(account);
        String pwd = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, null, null,0);
        if (pwd == null){
            return null;
        }else {
            // Removes every CRLF pair in the response, not only a trailing one, so multi-line
            // replies are joined into one string.
            pwd = pwd.replace("\r\n", "");
            Log.e(TAG,"getAuth："+pwd);
            return pwd;
        }
    }

    private static final String URL_SET_DEALEARPASSWORD_CN = "http://www.cnserver.example/ptt/offline.jsp?operation=setDealearPassword";
    private static final String URL_SET_DEALEARPASSWORD_EN = "http://www.intlserver.example/ptt/offline.jsp?operation=setDealearPassword";
    /**
     * Sends the identifier as "imei", the old and new passwords URL-encoded, and limit as "type".
     * It returns the server reply with CRLF removed, or null when the request returns null.
     */
    public String setDealearPassword(String name,String oldPwd,String newPwd,int limit){
        try {
            // The name is encoded inline rather than through encodeParam. On an encoding failure
            // it stays raw, and a null name would reach URLEncoder.encode directly.
            name = URLEncoder.encode(name,"utf-8");// UTF-8
        }catch (UnsupportedEncodingException e){
            Log.e(TAG,"setDealearPassword："+e.getMessage());
        }
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_SET_DEALEARPASSWORD_CN : URL_SET_DEALEARPASSWORD_EN;
        url += "&imei="+ name+"&oldPwd="+encodeParam(oldPwd)+"&newPwd="+encodeParam(newPwd)+"&type="+limit;
        String result = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, null, null,0);
        if (result == null){
            return null;
        }else {
            result = result.replace("\r\n", "");
            Log.e(TAG,"setDealearPassword："+result);
            return result;
        }
    }

    private static final String URL_GET_DEALEARPASSWORD_CN = "http://www.cnserver.example/ptt/offline.jsp?operation=getDealearPassword";
    private static final String URL_GET_DEALEARPASSWORD_EN = "http://www.intlserver.example/ptt/offline.jsp?operation=getDealearPassword";
    /**
     * Read counterpart of setDealearPassword. It queries by the encoded identifier and returns the
     * CRLF-stripped reply or null.
     */
    public String getDealearPassword(String name){
        try {
            name = URLEncoder.encode(name,"utf-8");// UTF-8
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_GET_DEALEARPASSWORD_CN : URL_GET_DEALEARPASSWORD_EN;
        url += "&imei="+ name;
        String pwd = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, null, null,0);
        if (pwd == null){
            return null;
        }else {
            pwd = pwd.replace("\r\n", "");
            Log.e(TAG,"getDealearPassword："+pwd);
            return pwd;
        }
    }

    /**
     * Picture server address shared by every picture and message call. A null IP or a zero port
     * means it is unknown and must be fetched.
     */
    private static String IP_Picture;
    private static int Port_Picture;

    /**
     * Resolves the picture server address. VersionType 268 short-circuits to a fixed IP and port.
     * Every other version asks the login servers on port 29997 for a binary reply.
     */
    public void getPictureAddr() {
        // VersionType 268 uses a fixed picture server address
        if (Config.VersionType == 268) {
            IP_Picture = "203.0.113.10";
            Port_Picture = 20307;
            return;
        }
        try {
            byte[] data = null;
            // Country login mode builds three candidate URLs by formatting index k+1 (1 to 3) into
            // PocService.LoginUrl. Port 29997 is either passed as a second format argument when
            // the pattern contains ":%d" or appended after the formatted host. Any other mode uses
            // the saved "Ip" read through PocService.Self.
            if (AndroidUtil.loadSharedPreferences(context, Constant.LoginMode, Constant.LoginMode_Country) == Constant.LoginMode_Country) {
                String[] urls = new String[3];
                for(int k=0;k<3;k++){
                    String addr = PocService.LoginUrl;
                    if(addr.contains(":%d")){
                        urls[k] = String.format(PocService.LoginUrl,k+1,"29997");
                    }else{
                        urls[k] = String.format(PocService.LoginUrl,k+1)+":29997";
                    }
                }
                data = httpEngine.requestHttpReturnBytes(urls, REQUEST_MOTHOD_POST, null, null,0);
            }else{
                String url;
                url ="http://"+AndroidUtil.loadSharedPreferences(PocService.Self, "Ip", "0.0.0.0")+":"+"29997/";
                data = httpEngine.requestHttpReturnBytes(url, REQUEST_MOTHOD_POST, null, null,0);
            }

            if (data != null) {
                Log.e(TAG, "getPictureAddr:" + data.length);
                // The reply needs at least six bytes: the IP is decoded from offset 0 and the port
                // from offset 4. Shorter replies, null replies and exceptions (caught below) leave
                // the previous values untouched.
                if (data.length >= 6) {
                    // pic server IP
                    IP_Picture = ByteUtil.bytes2Ip(data, 0);

                    // pic server port
                    Port_Picture = ByteUtil.bytes2Short(data, 4);
                    Log.e(TAG, "getPictureAddr:" + IP_Picture);
                    Log.e(TAG, "getPictureAddr:" + Port_Picture);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getPictureAddr:" + e.toString());
        }
    }

    /**
     * Lazily resolves the picture server, then uploads the file with headers naming sender,
     * receiver, send type, message type 0 and a file name made from the current millisecond time
     * plus ".jpg".
     */
    public String uploadPicture(long sendId, long recvId, String confid,File file,int sendType,long length) {
        if ((IP_Picture == null) || (Port_Picture == 0)) {
            getPictureAddr();
        }

        if ((IP_Picture != null) && (Port_Picture != 0)) {
            String name = System.currentTimeMillis()+".jpg";

            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "Upload");

            header.put("UserId", String.valueOf(sendId));
            header.put("RecvId", String.valueOf(recvId));
            header.put("SendType", String.valueOf(sendType));
            header.put("MsgType","0");
            header.put("Name", name);

            String url = getPictureUrl();

            Log.e(TAG,"uploadPicture:"+url+" header:"+header.toString());

            String json = httpEngine.uploadFile(url, REQUEST_MOTHOD_POST, header, file,length);
            Log.e(TAG,"uploadPicture:"+json);

            // A null response does not retry within this call. It only refreshes the address for
            // the next call, and the method then falls through to return null.
            if (json == null) {
                getPictureAddr();
            } else {
                return json;
            }
        }
        return null;
    }

    /**
     * Downloads by picture id from the URL the caller supplies, such as the first element returned
     * by pullPicture. It does not check or resolve the stored picture address.
     */
    public byte[] downloadPicture(long sendId, long picId, String filename,String url){
        Map<String, String> header = new HashMap<String, String>();
        header.put("Method", "DownloadImage");
        header.put("UserId", String.valueOf(sendId));
        header.put("PicId", String.valueOf(picId));
        header.put("Name", filename);

        byte[] json = httpEngine.requestHttpReturnBytes(url, REQUEST_MOTHOD_POST, header, null, 0);
        Log.e(TAG,"downloadPicture:"+json);

        return json;
    }

    /**
     * Returns a two-element array of the URL used and the raw response, so callers can reuse the
     * URL for downloads. The response element may be null, and that also triggers an address
     * refresh. The method returns null only when no address could be resolved.
     */
    public String[] pullPicture(long userId){
        if ((IP_Picture == null) || (Port_Picture == 0)) {
            getPictureAddr();
        }

        if ((IP_Picture != null) && (Port_Picture != 0)){
            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "GetNewRecord");
            header.put("UserId", String.valueOf(userId));

            String url = getPictureUrl();
            Log.e(TAG,"pullPicture："+url);

            String json = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, header, null, 0);
            Log.e(TAG,"pullPicture："+json);
            if (json == null) {
                getPictureAddr();
            }
            return new String[]{url, json};
        }
        return null;
    }

    /**
     * Same flow as pullPicture but with method GetNewRecord2 and a request body. body must not be
     * null, because its length is read for the request.
     */
    public String[] pullMessage(long id,byte[] body){
        if ((IP_Picture == null) || (Port_Picture == 0)) {
            getPictureAddr();
        }

        if ((IP_Picture != null) && (Port_Picture != 0)){
            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "GetNewRecord2");
            header.put("UserId", String.valueOf(id));

            String url = getPictureUrl();
            Log.e(TAG,"pullMessage："+url);

            String json = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, header, body, body.length);
            Log.e(TAG,"pullMessage："+json);
            if (json == null) {
                getPictureAddr();
            }
            return new String[]{url, json};
        }
        return null;
    }

    /**
     * Patrol server address, kept the same way as the picture address: a null IP or a zero port
     * means unknown.
     */
    private static String IP_Patrol;
    private static int Port_Patrol;

    /**
     * Parses the six-byte reply from getPatrolAddrData, with the IP at offset 0 and the port at
     * offset 4. Unlike getPictureAddr there is no fixed-address case, and short or null replies
     * keep the old values.
     */
    public void getPatrolAddr() {
        try {
            byte[] data = getPatrolAddrData();

            if (data != null) {
                Log.e(TAG, "getPatrolAddr:" + data.length);
                if (data.length >= 6) {
                    // patrol server IP
                    IP_Patrol = ByteUtil.bytes2Ip(data, 0);

                    // patrol server port
                    Port_Patrol = ByteUtil.bytes2Short(data, 4);
                    Log.d(TAG, IP_Patrol+":"+ Port_Patrol);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getPatrolAddr:" + e.toString());
        }
    }

    /**
     * Submits an NFC card check with the card id in the CardId header. The Language header is "zh"
     * only when the default locale's language is Chinese and "en" otherwise. A null reply
     * refreshes the patrol address and returns null.
     */
    public String CheckNFC(long userId,String name,String body){
        if ((IP_Patrol == null) || (Port_Patrol == 0)) {
            getPatrolAddr();
        }

        if ((IP_Patrol != null) && (Port_Patrol != 0)){
            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "CheckNFC");
            header.put("UserId", String.valueOf(userId));
            header.put("ValueKey", name);
            header.put("CardId", body);
            Locale local = Locale.getDefault();
            if(local.getLanguage().equals("zh")){
                header.put("Language","zh");
            }else{
                header.put("Language","en");
            }
            header.put("Connection", "close");

            String url = getCheckUrl();
            Log.d(TAG,"CheckNFC："+url+",header:"+header.toString());

            // Passes the same URL twice to requestHttp, as getAccountPwd does.
            String json = httpEngine.requestHttp(new String[]{url,url}, REQUEST_MOTHOD_POST, header, null, 0);
            Log.d(TAG,"CheckNFC："+json);
            if (json == null) {
                getPatrolAddr();
            }else {
                return json;
            }
        }
        return null;
    }

    /**
     * GPS counterpart of CheckNFC. It sends latitude and longitude as header strings, with the
     * same language choice, the same address refresh on a null reply and the same null return.
     */
    public String CheckGPS(long userId,String lat,String lon){
        if ((IP_Patrol == null) || (Port_Patrol == 0)) {
            getPatrolAddr();
        }

        if ((IP_Patrol != null) && (Port_Patrol != 0)){
            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "CheckGPS");
            header.put("UserId", String.valueOf(userId));
            header.put("Lat", lat);
            header.put("Lng", lon);
            Locale local = Locale.getDefault();
            if(local.getLanguage().equals("zh")){
                header.put("Language","zh");
            }else{
                header.put("Language","en");
            }
            header.put("Connection", "close");

            String url = getCheckUrl();
            Log.d(TAG,"CheckGPS:"+url+",header:"+header.toString());
            String json = httpEngine.requestHttp(new String[]{url,url}, REQUEST_MOTHOD_POST, header, null, 0);
            Log.d(TAG,"CheckGPS:"+json);
            if (json == null) {
                getPatrolAddr();
            }else {
                return json;
            }
        }
        return null;
    }

    /** The patrol rules of the user's sites as JSON (a list of PatrolRule), or null. */
    public String GetPatrolList(long userId) {
        // Unlike CheckNFC and CheckGPS, this sends no Language header and does not refresh the
        // patrol address when the reply is null.
        if ((IP_Patrol == null) || (Port_Patrol == 0)) {
            getPatrolAddr();
        }
        if ((IP_Patrol != null) && (Port_Patrol != 0)) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "GetPatrolList");
            header.put("UserId", String.valueOf(userId));
            header.put("Connection", "close");
            return httpEngine.requestHttp(new String[]{getCheckUrl()}, REQUEST_MOTHOD_POST, header, null, 0);
        }
        return null;
    }

    /**
     * The recvId argument is sent as the "Time" header and message as "Result". This uses the
     * requestHttp overload that returns a Pair of a string-to-list map and bytes, and passes it
     * back unchanged without refreshing the address on failure.
     */
    public Pair<Map<String, List<String>>, byte[]> uploadCheckEvent(long userId, String recvId, String message) {
        if ((IP_Patrol == null) || (Port_Patrol == 0)) {
            getPatrolAddr();
        }

        if ((IP_Patrol != null) && (Port_Patrol != 0)) {

            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "UpdateEvent");

            header.put("UserId", String.valueOf(userId));
            header.put("Time", recvId);
            header.put("Result", message);
            Locale local = Locale.getDefault();
            if(local.getLanguage().equals("zh")){
                header.put("Language","zh");
            }else{
                header.put("Language","en");
            }
            header.put("Connection", "close");

            String url = getCheckUrl();
            Log.d(TAG,"uploadCheckEvent:"+url);

            Pair<Map<String, List<String>>, byte[]> pair = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, header, null, 0,null);
            return pair;

        }
        return null;
    }

    /**
     * The byte-array parameter named header is the request body, not a header. It must be non-null
     * because its length is read. A null reply refreshes the picture address and returns null.
     */
    public String uploadText(long sendId, long recvId, byte[] header,int sendType) {
        if ((IP_Picture == null) || (Port_Picture == 0)) {
            getPictureAddr();
        }

        if ((IP_Picture != null) && (Port_Picture != 0)) {

            Map<String, String> headerFiled = new HashMap<String, String>();
            headerFiled.put("Method", "UploadText");
            headerFiled.put("UserId", String.valueOf(sendId));
            headerFiled.put("RecvId", String.valueOf(recvId));
            headerFiled.put("SendType", String.valueOf(sendType));

            String url = getPictureUrl();
            Log.e(TAG,"uploadText:"+url+" header:"+headerFiled.toString());

            String json = httpEngine.requestHttp(url, REQUEST_MOTHOD_POST, headerFiled, header, header.length);
            Log.e(TAG,"uploadText:"+json);

            if (json == null) {
                getPictureAddr();
            } else {
                return json;
            }
        }
        return null;
    }

    /**
     * Uploads a file with the url argument sent as the Name header, RecvId fixed at -1, SendType 1
     * and the given type as MsgType. Unlike uploadPicture, a null reply does not refresh the
     * address.
     */
    public String uploadFile(long sendId, String url,int type, File file, long length) {
        if ((IP_Picture == null) || (Port_Picture == 0)) {
            getPictureAddr();
        }

        if ((IP_Picture != null) && (Port_Picture != 0)) {

            Map<String, String> header = new HashMap<String, String>();
            header.put("Method", "Upload");
            header.put("UserId", String.valueOf(sendId));
            header.put("Name", url);
            header.put("RecvId", "-1");
            header.put("SendType", "1");
            header.put("MsgType", type + "");

            String urlPath = getPictureUrl();
            String json = httpEngine.uploadFile(urlPath, REQUEST_MOTHOD_POST, header, file, length);
            Log.e(TAG, "uploadFile:" + json);
            return json;
        }
        return null;
    }

    public String getPictureUrl(){
        return "http://"+IP_Picture+":"+Port_Picture+"/";
    }

    /**
     * Patrol counterpart of getPictureUrl, read after the patrol fields have been checked.
     */
    public String getCheckUrl() {
        return "http://" + IP_Patrol + ":" + Port_Patrol + "/";
    }

    /**
     * Fetches the raw patrol address bytes the same way getPictureAddr does, but on port 29996. It
     * reads the login mode and "Ip" through PocService.Self rather than the stored context, and
     * returns null when the request gives nothing.
     */
    public byte[] getPatrolAddrData() {
        byte[] patrolAddrData;
        int loginMode = AndroidUtil.loadSharedPreferences(PocService.Self, Constant.LoginMode, Constant.LoginMode_Country);
        if (loginMode == Constant.LoginMode_Country) {
            String[] patrolAddrUrls = new String[3];
            for (int k=0; k<3; k++) {
                String addr = PocService.LoginUrl;
                if (addr.contains(":%d")) {
                    patrolAddrUrls[k] = String.format(PocService.LoginUrl, k+1, "29996");
                } else {
                    patrolAddrUrls[k] = String.format(PocService.LoginUrl, k+1) + ":29996";
                }
            }
            patrolAddrData = httpEngine.requestHttpReturnBytes(patrolAddrUrls, "POST", null, null, 0);
        } else {
            String url = "http://" + AndroidUtil.loadSharedPreferences(PocService.Self, "Ip", "0.0.0.0") + ":" + "29996/";
            patrolAddrData = httpEngine.requestHttpReturnBytes(url, "POST", null, null, 0);
        }
        return patrolAddrData;
    }


    private static final String URL_APPPWD_CN = "http://www.cnserver.example/ptt/webserver?event=offline&operation=isSetAppPwd";
    private static final String URL_APPPWD_EN = "http://www.intlserver.example/ptt/webserver?event=offline&operation=isSetAppPwd";
    /**
     * Unlike getAccountPwd, a null or empty reply yields an empty AppPassword rather than null.
     * Only a Gson parse failure returns null.
     */
    public AppPassword getUserAppPwd(String account) {
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_APPPWD_CN : URL_APPPWD_EN;
        url += "&account=" + encodeParam(account);
        String json = httpEngine.requestHttp(new String[]{url,url}, REQUEST_MOTHOD_POST, null, null, 0);
        Log.i(TAG,"getUserAppPwd:"+json);
        if (json == null || json.length() == 0) {
            return new AppPassword();
        } else {
            // Replaces every "Code" in the text with "code" before parsing, values included, so
            // the capitalized key can bind when Gson maps it.
            json = json.replace("Code", "code");
            Type type = new TypeToken<AppPassword>() {
            }.getType();
            AppPassword appPassword = null;
            try {
                appPassword = gson.fromJson(json, type);
            } catch (Exception e) {
                Log.e(TAG, "getUserAppPwd: " + e.getMessage());
            }
            return appPassword;
        }
    }

    /**
     * Clearing the fields makes the next picture, text or message call fetch the address again. It
     * is static, so no instance is needed.
     */
    public static void ResetPictureAddr(){
        IP_Picture = null;
        Port_Picture = 0;
    }

    /**
     * Forces the next patrol call to fetch the patrol address again through getPatrolAddr.
     */
    public static void ResetPatrolAddr() {
        IP_Patrol = null;
        Port_Patrol = 0;
    }

    private static final String URL_GETTEL_CN = "http://www.cnserver.example/ptt/offline.jsp?operation=getTellById&id=";
    private static final String URL_GETTEL_EN = "http://www.intlserver.example/ptt/offline.jsp?operation=getTellById&id=";
    /**
     * The user id is appended directly to a URL ending in "id=". The reply is returned with all
     * CRLF pairs removed, or null when the request fails.
     */
    public String getTel(long userId){
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? URL_GETTEL_CN : URL_GETTEL_EN;
        url += userId;
        String tel = httpEngine.requestHttp(new String[]{url}, "POST", null, null,0);
        Log.i(TAG,"getTel:"+tel);
        if (tel == null) {
            return null;
        }else {
            tel = tel.replace("\r\n", "");
            Log.e(TAG,"getTel："+tel);
            return tel;
        }
    }

    private static final String FILE_URLS_CN = "http://www.downloads.example/DownloadServer/download/AndroidFile/AndroidFileVersion-";
    private static final String FILE_URLS_EN = "http://update.intlserver.example/DownloadServer/download/AndroidFile/AndroidFileVersion-";

    /**
     * Fetches the file-version XML for the current VersionType from the country's server only,
     * with no fallback to the other server as getServerVersion has.
     */
    public String getFileVersion() {
        String url = CountryMap.getCountry().isChina(PocService.getCountryIndex(context)) ? FILE_URLS_CN + Config.VersionType + ".xml" : FILE_URLS_EN + Config.VersionType + ".xml";
        String json = httpEngine.requestHttp(url, "POST", null, null, 0);
        Log.i(TAG,"getFileVersion:"+json);
        return json;
    }
}
