/*
 * Builds and runs one HTTP request with HttpURLConnection from a url, a method, a content type and
 * a ZBParams list, and returns the response as text or as bytes. getString and getBytes both call
 * createHttpURLConnection first. That method adds path and query parameters to the url, sets the
 * headers, and writes the body as a raw string, url-encoded pairs, multipart form data or a JSON
 * object. The response is read only after it returns. That step changes the instance's url,
 * contentType and params in place, and it leaves a text summary in requestLog that getString then
 * extends with the result.
 */
package com.welraria.httpclient;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Each send rewrites url, contentType and params. A second send from the same instance therefore
 * starts from the already expanded url and from the headers the first send added.
 */
public class ZBHttpClient {
    /**
     * Text trace of the last request: url, method, headers as JSON and body. It is null until
     * createHttpURLConnection first runs, is rebuilt on each run, and getString appends the result
     * to it.
     */
    StringBuilder requestLog ;

    /**
     * Copies url, method and content type from the request and keeps params as passed; a null
     * params is replaced with an empty ZBParams when the request is sent.
     */
    public ZBHttpClient(ZBRequest request, ZBParams params)
    {
        this.url = request.url;
        this.contentType = request.contentType;
        this.method = request.method;
        this.params = params;
    }
    public ZBHttpClient(){}

    /**
     * Parameters the request is built from; getParams returns this same object, so callers add
     * entries to it, and each send appends Charsert and Content-Type headers to it as well.
     */
    ZBParams params = new ZBParams();
    public ZBParams getParams(){
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    String url;

    public ZBContentType getContentType() {
        return contentType;
    }

    public void setContentType(ZBContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * UrlEncoded unless set; any file parameter forces FormData at send time and overwrites this
     * field.
     */
    ZBContentType contentType = ZBContentType.UrlEncoded;
    ZBMethod method = ZBMethod.GET;
    public ZBMethod getMethod() {
        return method;
    }

    public void setMethod(ZBMethod method) {
        this.method = method;
    }


    String defaultLanguage = "zh-CN";

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Connect timeout in milliseconds: 60 * 1000 = 60,000, one minute.
     */
    int timeOut = 60*1000;

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }


    /**
     * Read timeout in milliseconds: 60 * 1000 * 60 = 3,600,000, one hour of waiting for response
     * data.
     */
    int readWriteTimeOut = 60*1000*60;

    public int getReadWriteTimeOut() {
        return readWriteTimeOut;
    }

    public void setReadWriteTimeOut(int readWriteTimeOut) {
        this.readWriteTimeOut = readWriteTimeOut;
    }

    /**
     * Charset name used to URL-encode query and body values, to write bodies and multipart
     * headers, and to decode a text response. An unknown name throws inside
     * createHttpURLConnection, which then returns null.
     */
    String defaultEncoding = "utf-8";

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * Builds the final url, opens the connection, sets headers and writes any body, then returns
     * before any response is read; it returns null if any step throws. Headers must be set before
     * getOutputStream is called, because opening the output stream connects and HttpURLConnection
     * rejects request properties after that.
     */
    private HttpURLConnection createHttpURLConnection() throws IOException {
        HttpURLConnection conn= null;
        String boundaryString= "";
        String headerString="";
        String paramString="";
        try {

            // Multipart boundary: fifteen dashes followed by the current time in milliseconds, so
            // it differs between calls made at different moments.
            boundaryString = "---------------" + System.currentTimeMillis();
            // A null params from the two-argument constructor is replaced here so that the header
            // additions below work.
            if(params==null) {params = new ZBParams();}
            params.addHeader("Charsert",defaultEncoding);

           // Any file parameter switches the request to multipart. It overwrites the contentType
           // field, so the body section below takes the FormData branch.
           List<ZBParam> fileParams =  this.params.getParams(ZBParamType.BodyFileParam);
           if(fileParams!=null)
           {
               if(fileParams.size()>0)
               {
                   this.contentType = ZBContentType.FormData;
               }
           }
            // This Content-Type entry is added after any caller headers. When headers are applied
            // below it replaces a Content-Type the caller set. For multipart the boundary is
            // appended so the receiver can split the parts.
            if(this.contentType != ZBContentType.FormData) {
                this.params.addHeader("Content-Type", this.contentType.getName());
            }
            else
            {
                this.params.addHeader("Content-Type",this.contentType.getName()+" boundary="+boundaryString);
            }
            //region path参数
            List<ZBParam>  pathparams = this.params.getParams(ZBParamType.Path);
            if(pathparams!=null)
            {
                if(pathparams.size()>0)
                {
                    for (ZBParam p:pathparams
                         ) {
                        if(!this.url.endsWith("/")) this.url +="/";
                        this.url+= p.getValue();
                    }
                }
            }
            //endregion path参数
            //region url参数
            List<ZBParam>  urlparams = this.params.getParams(ZBParamType.UrlParam);
            if(urlparams!=null)
            {
                if(urlparams.size()>0)
                {
                    if(!this.url.contains("?")){
                        this.url +="?";
                    }
                    for (ZBParam p:urlparams
                         ) {
                        if(!this.url.endsWith("?")) this.url +="&";
                        if(p.getValue()!=null)
                            this.url+= p.getKey()+"="+ URLEncoder.encode((String) p.getValue(),defaultEncoding);
                    }
                }
            }
            //endregion url参数
            URL url = new URL(this.url);
            // openConnection does not connect yet, so the method, timeouts and headers can still
            // be set below.
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod(this.method.name());
            conn.setDoInput(true);
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(readWriteTimeOut);
            conn.setRequestProperty("Connection", "Keep-Alive");

            //region 设置header
            List<ZBParam> headParams = this.params.getParams(ZBParamType.Header);
            // Headers are applied in list order, and setRequestProperty replaces an earlier value
            // for the same key, so the last entry per key wins; headerString keeps them as JSON
            // only for requestLog.
            if(headParams!=null && headParams.size()>0)
            {
                for (ZBParam p : headParams
                ) {
                    conn.setRequestProperty(p.getKey(), (String) p.getValue());
                }
                headerString = JSONArray.toJSONString(headParams);
            }
            else {
                headerString = "";
            }
            //endregion 设置header

            //region 设置body
            boolean bodyWritten = false;
            // Only the first Body entry is sent, as a string in defaultEncoding; further Body
            // entries are ignored.
            List<ZBParam> bodyParams = this.params.getParams(ZBParamType.Body);
            if(bodyParams!=null)
            {
                if(bodyParams.size()>0) {
                    paramString = (String) bodyParams.get(0).value;
                    // getOutputStream connects, so every setRequestProperty call must come before
                    // this point; closing the writer ends the body.
                    conn.setDoOutput(true); OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), defaultEncoding);
                    osw.write((String) bodyParams.get(0).value);
                    osw.flush();
                    osw.close();
                    bodyWritten = true;
                }
            }
             //endregion 设置body

            //region 设置param
            // a raw body, if present, replaces all other body parameters
            if (!bodyWritten) {
                // Collects the three key/value kinds by type, not in the order they were added:
                // all BodyParam entries come first, then BodyObjectParam, then BodyListParam.
                ArrayList<ZBParam> urlEncodedParams = new ArrayList<>();
                urlEncodedParams.addAll(this.params.getParams(ZBParamType.BodyParam));
                urlEncodedParams.addAll(this.params.getParams(ZBParamType.BodyObjectParam));
                urlEncodedParams.addAll(this.params.getParams(ZBParamType.BodyListParam));

                // The content type chooses the wire format. FormData here also covers requests
                // forced to multipart by a file parameter.
                switch (this.contentType)
                {
                    case UrlEncoded:
                        // With no pairs nothing is written and DoOutput stays off. Objects and
                        // lists are turned into JSON by fastjson before encoding, so a=1 followed
                        // by the object o={x:1} gives "a=1&o=%7B%22x%22%3A1%7D".
                        if(urlEncodedParams.size()>0) {
                            String postParams = "";
                            for (ZBParam p : urlEncodedParams
                            ) {
                                if (postParams.length() > 0) {
                                    postParams += "&";
                                }
                                if (p.getParamType() == ZBParamType.BodyObjectParam) {
                                    String json = JSONObject.toJSONString(p.getValue());
                                    postParams += p.getKey() + "=" + URLEncoder.encode(json, defaultEncoding);

                                } else if (p.getParamType() == ZBParamType.BodyListParam) {
                                    String json = JSONArray.toJSONString(p.getValue());
                                    postParams += p.getKey() + "=" + URLEncoder.encode(json, defaultEncoding);
                                } else {
                                    // Plain values use toString, so true is sent as true and 1.5f
                                    // as 1.5; a null value throws here, and the whole send returns
                                    // null.
                                    postParams += p.getKey() + "=" + URLEncoder.encode(p.getValue().toString(), defaultEncoding);
                                }
                            }
                            paramString = postParams;
                            conn.setDoOutput(true);
                            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), defaultEncoding);
                            osw.write(postParams);
                            osw.flush();
                            osw.close();

                        }
                        break;
                    case FormData:

                        // line_end opens each part as "--boundary" plus CRLF; end_boundary adds a
                        // trailing "--" and closes the body after the last part.
                        byte[] line_end = ("--" + boundaryString + "\r\n").getBytes(Charset.forName(this.defaultEncoding));
                        byte[] end_boundary = ("--" + boundaryString + "--\r\n").getBytes(Charset.forName(this.defaultEncoding));
                        conn.setDoOutput(true);
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                        if (urlEncodedParams.size() > 0) {
                            for (ZBParam p : urlEncodedParams
                            ) {
                                // Each field part is a delimiter line, a Content-Disposition line
                                // with the key as name, a blank line, the value (JSON for objects
                                // and lists) and a CRLF.
                                dos.write(line_end, 0, line_end.length);

                                String filePartHeader;
                                if (p.getParamType() == ZBParamType.BodyObjectParam) {
                                    String json = JSONObject.toJSONString(p.getValue());
                                    filePartHeader = "Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n" + json + "\r\n";
                                } else if (p.getParamType() == ZBParamType.BodyListParam) {
                                    String json = JSONArray.toJSONString(p.getValue());
                                    filePartHeader = "Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n" + json + "\r\n";
                                } else
                                    filePartHeader = "Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n" + p.getValue() + "\r\n";
                                byte[] filePartHeaderByte = filePartHeader.getBytes(Charset.forName(this.defaultEncoding));
                                dos.write(filePartHeaderByte, 0, filePartHeaderByte.length);

                            }
                        }

                        // File parts add a filename and a fixed application/octet-stream type,
                        // followed by the raw bytes and a CRLF; the value is cast to ZBFileParam.
                        if(fileParams!=null) {
                            if(fileParams.size()>0) {
                                for (ZBParam p : fileParams
                                ) {
                                    dos.write(line_end, 0, line_end.length);
                                    ZBFileParam fileParam = (ZBFileParam) p.getValue();
                                    String filePartHeader = "Content-Disposition: form-data; name=\"" + p.getKey() + "\"; filename=\"" + fileParam.fileName
                                            + "\"\r\nContent-Type: " + "application/octet-stream\r\n\r\n";
                                    Log.w("filePartHeader",filePartHeader);
                                    byte[] filePartHeaderByte = filePartHeader.getBytes(Charset.forName(this.defaultEncoding));
                                    dos.write(filePartHeaderByte, 0, filePartHeaderByte.length);
                                    dos.write(fileParam.bytes, 0, fileParam.bytes.length);
                                    byte[] endByte = "\r\n".getBytes(Charset.forName(this.defaultEncoding));
                                    dos.write(endByte, 0, endByte.length);
                                }
                            }
                        }
                        // If at least one part was written, only the closing delimiter is added.
                        // If none was, an empty opening delimiter goes before it, so the body is
                        // never the closing line alone.
                        if(urlEncodedParams.size()>0||(fileParams!=null&&fileParams.size()>0)) {
                            dos.write(end_boundary, 0, end_boundary.length);
                        }
                        else{
                            dos.write(line_end, 0, line_end.length);
                            dos.write(end_boundary, 0, end_boundary.length);
                        }
                        dos.flush();
                        dos.close();
                        // requestLog records only the word FormData, not the multipart bytes.
                        paramString = "FormData";

                        break;
                    // RawJson merges all pairs into one JSON object keyed by param key; a repeated
                    // key keeps the last value put, and objects and lists become nested JSON.
                    case RawJson:
                        if (urlEncodedParams.size() > 0) {
                            JSONObject obj = new JSONObject();
                            for (ZBParam p : urlEncodedParams
                            ) {
                                obj.put(p.getKey(),p.getValue());
                            }

                            paramString = obj.toString();
                            conn.setDoOutput(true);
                            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), defaultEncoding);

                            osw.write(obj.toString());
                            osw.flush();
                            osw.close();
                        }
                        break;
                }
            }
                //endregion 设置param
        } catch (Exception e) {
            // Any failure ends up here, including an unknown encoding or an I/O error while
            // writing the body. requestLog gets whatever was built so far and null is returned, so
            // callers must check for null.
            e.printStackTrace();
            this.requestLog = new StringBuilder();
            this.requestLog.append("********************************************\n");
            this.requestLog.append("Url:"+this.url+"\n");
            this.requestLog.append("Method:"+this.method.name());
            this.requestLog.append("Headers:"+headerString+"\n");
            this.requestLog.append("Body:"+paramString+"\n");
            return null;
        }

        this.requestLog = new StringBuilder();
        this.requestLog.append("********************************************\n");
        this.requestLog.append("Url:"+this.url+"\n");
        this.requestLog.append("Method:"+this.method.name());
        this.requestLog.append("Headers:"+headerString+"\n");
        this.requestLog.append("Body:"+paramString+"\n");
        return conn;
    }
    /**
     * Sends the request and reads the response as text. It does not throw: failure is reported
     * through isSuccess, message and returnStatus, and returnStatus stays 0 when no status code
     * was obtained.
     */
    public ZBResultString getString()
    {
        HttpURLConnection conn =null;
        ZBResultString result = new ZBResultString();
        int resultCode=0;
        try {
            conn = createHttpURLConnection();
            // A null connection means createHttpURLConnection failed; throwing moves control to
            // the catch, which stores this fixed message in result.message.
            if(conn==null)
            {
                throw new Exception("请检查网络设置或是否运行在主线程上");
            }
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives.
            resultCode = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 201 or 204 take the error
            // branch.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, defaultEncoding));
                StringBuffer buf=new StringBuffer();
                String line=null;
                // readLine drops line breaks, so a body of two lines, a and b, is stored as "ab".
                while((line=reader.readLine())!=null)
                {
                    buf.append(line);
                }
                is.close();
                result.result = buf.toString();
                result.isSuccess = true;
            }
            else{
                // A status without a body, such as a redirect, has no error stream: read it as empty.
                InputStream is = conn.getErrorStream() != null ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, defaultEncoding));
                StringBuffer buf=new StringBuffer();
                String line=null;
                while((line=reader.readLine())!=null)
                {
                    buf.append(line);
                }
                is.close();
                result.result =buf.toString();
                result.message = conn.getResponseMessage();
                result.isSuccess = false;
            }
            result.returnStatus = resultCode;
        } catch (Exception e) {
            e.printStackTrace();
            result.isSuccess =false;
            result.returnStatus = resultCode;
            result.message = e.getMessage();
        }
        // Logged at error level for every request, successful or not: only method, url and status,
        // since headers, body and result carry the login token and passwords.
        this.requestLog.append("result："+ JSONObject.toJSONString(result)+"\n");
        this.requestLog.append("********************************************");
        Log.e("requestLog",this.method.name()+" "+this.url+" "+result.returnStatus);
        return result;
    }
    /**
     * Sends the request and, on status 200, collects the whole response body as bytes; failures
     * are reported through isSuccess, message and returnStatus rather than thrown.
     */
    public ZBResultFile getBytes()
    {

        HttpURLConnection conn =null;
        ZBResultFile result = new ZBResultFile();
        int resultCode=0;
        try {
            conn = createHttpURLConnection();
            resultCode = conn.getResponseCode();
            // The input stream is requested before the status check. For a status of 400 or above
            // HttpURLConnection throws here, so the catch records the failure, with returnStatus
            // already taken from resultCode.
            InputStream inStream = conn.getInputStream();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until read returns -1, so the entire body is held in
                // memory.
                while ((len = inStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
                inStream.close();
                result.isSuccess = true;
                result.result = bos.toByteArray();

            }
            else {
                inStream.close();
                result.isSuccess = false;
                result.message = conn.getResponseMessage();
                result.returnStatus = resultCode;
            }
            result.returnStatus = resultCode;
        } catch (Exception e) {
            // The connection is disconnected only on failure; the success path does not disconnect
            // it here.
            if (conn != null) conn.disconnect();
            result.isSuccess = false;
            result.message = e.getMessage();
            result.returnStatus = resultCode;
        }
        return result;
    }
}
