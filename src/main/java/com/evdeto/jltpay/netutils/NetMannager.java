/*
 * Uploads a registration form as one blocking multipart POST with Apache HttpClient. Text fields
 * and four file paths are read from static fields of RegisterMcthInfor. CheckParams runs first and
 * replaces text fields that Utils.isNotEmpty rejects with "", writing back into those static
 * fields. The server's JSON reply is reduced to its code and message in a NetResponse, and any
 * failure while building, sending or parsing returns null instead of throwing. The call blocks
 * until the whole reply is read, so on Android it has to run off the main thread.
 */
package com.evdeto.jltpay.netutils;

import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.RegisterMcthInfor;
import com.evdeto.jltpay.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NetMannager {
    public static NetResponse uploadFile(String url) {
        String URLImp = "http://" + Construction.HOST + ":80" + url;
        HttpPost request = new HttpPost(URLImp);
        Utils.LogShow("URLImp", url);
        // A null boundary lets the library generate one; the UTF-8 charset covers part headers
        // such as field names.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                null,
                Charset.forName("UTF-8"));

        try {
            //检测数据
            CheckParams();
            entity.addPart("mchntNm", new StringBody(RegisterMcthInfor.mcthName, Charset.forName("UTF-8")));
            entity.addPart("userName", new StringBody(RegisterMcthInfor.loginName, Charset.forName("UTF-8")));
            entity.addPart("passWord", new StringBody(RegisterMcthInfor.pwd, Charset.forName("UTF-8")));
            entity.addPart("identifyNo", new StringBody(RegisterMcthInfor.mcthIdentification, Charset.forName("UTF-8")));
            // telNo carries the same loginName value as userName.
            entity.addPart("telNo", new StringBody(RegisterMcthInfor.loginName, Charset.forName("UTF-8")));
            entity.addPart("speSettleDs", new StringBody(RegisterMcthInfor.speSettleDs, Charset.forName("UTF-8")));
            entity.addPart("settleAcctNm", new StringBody(RegisterMcthInfor.settleAcctNm, Charset.forName("UTF-8")));
            entity.addPart("settleAcct", new StringBody(RegisterMcthInfor.settleAcct, Charset.forName("UTF-8")));
            entity.addPart("areaNo", new StringBody(RegisterMcthInfor.areaNo, Charset.forName("UTF-8")));
            entity.addPart("ageUserName", new StringBody(RegisterMcthInfor.Sno, Charset.forName("UTF-8")));
            entity.addPart("addr", new StringBody(RegisterMcthInfor.addr, Charset.forName("UTF-8")));
            entity.addPart("openStlno", new StringBody(RegisterMcthInfor.openStlno, Charset.forName("UTF-8")));
            entity.addPart("mail", new StringBody(RegisterMcthInfor.email, Charset.forName("UTF-8")));
            // The file paths are not checked by CheckParams; a null path throws here and the
            // method returns null before anything is sent, while a path to a missing file only
            // fails when execute writes the body.
            entity.addPart("03", new FileBody(new File(RegisterMcthInfor.id03)));
            entity.addPart("06", new FileBody(new File(RegisterMcthInfor.id06)));
            entity.addPart("08", new FileBody(new File(RegisterMcthInfor.card08)));
            entity.addPart("09", new FileBody(new File(RegisterMcthInfor.card09)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A new client is created per upload and its connection manager is shut down in the
        // finally block, on success and on failure alike.
        HttpClient httpClient = new DefaultHttpClient();
        request.setEntity(entity);
        BufferedReader bfread = null;
        try {
            HttpResponse m_Response = httpClient.execute(request);
            InputStream m_in = m_Response.getEntity().getContent();
            bfread = new BufferedReader(new InputStreamReader(m_in, "UTF-8"));
            String result;//服务器返回结果
            StringBuilder mStringBuilder = new StringBuilder();
            // readLine drops line breaks, so a multi-line JSON reply is joined into one line
            // before parsing, which does not change its meaning.
            while ((result = bfread.readLine()) != null) {
                mStringBuilder.append(result);
            }
            JSONObject jsonObject = new JSONObject(mStringBuilder.toString());
            // getString throws when "code" or "message" is absent, so such a reply yields null;
            // both values are trimmed.
            return new NetResponse(jsonObject.getString("code").trim(), jsonObject.getString("message").trim());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bfread != null) {
                try {
                    bfread.close();
                } catch (IOException ignored) {
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 上传之前的一些检查
     */
    private static void CheckParams() {
        // Twelve text fields are normalized in place; the shared static values stay changed for
        // any later reader of RegisterMcthInfor.
        if (!Utils.isNotEmpty(RegisterMcthInfor.mcthName)) {
            RegisterMcthInfor.mcthName = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.loginName)) {
            RegisterMcthInfor.loginName = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.pwd)) {
            RegisterMcthInfor.pwd = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.mcthIdentification)) {
            RegisterMcthInfor.mcthIdentification = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.speSettleDs)) {
            RegisterMcthInfor.speSettleDs = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.settleAcct)) {
            RegisterMcthInfor.settleAcct = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.settleAcctNm)) {
            RegisterMcthInfor.settleAcctNm = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.areaNo)) {
            RegisterMcthInfor.areaNo = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.Sno)) {
            RegisterMcthInfor.Sno = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.addr)) {
            RegisterMcthInfor.addr = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.openStlno)) {
            RegisterMcthInfor.openStlno = "";
        }
        if (!Utils.isNotEmpty(RegisterMcthInfor.email)) {
            RegisterMcthInfor.email = "";
        }
    }
}
