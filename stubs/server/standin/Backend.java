package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/** The answers of every HTTP endpoint, computed from the store and the request. */
final class Backend {
    private final Store s;

    Backend(Store s) {
        this.s = s;
    }

    Reply route(String path, Req q) throws IOException {
        if (path.startsWith("/jlagent/")) {
            String name = path.substring("/jlagent/".length());
            if ("login".equals(name)) return json(login(q));
            if ("getNotice".equals(name)) return json(getNotice(q));
            if ("queryMchtInfo".equals(name)) return json(queryMchtInfo(q));
            if ("getSettleInfo".equals(name)) return json(getSettleInfo(q));
            if ("getMchntInfo".equals(name)) return json(getMchntInfo(q));
            if ("queryTradeDetails".equals(name)) return json(queryTradeDetails(q));
            if ("queryDispatchInfo".equals(name)) return json(queryDispatchInfo(q));
            if ("modifyPassword".equals(name)) return json(modifyPassword(q));
            if ("forgetPassword".equals(name)) return json(forgetPassword(q));
            if ("sendMsg".equals(name)) return json(sendMsg(q));
            if ("validationMsg".equals(name)) return json(validationMsg(q));
            if ("getOpenBankNo".equals(name)) return json(getOpenBankNo(q));
            if ("tblBankNameCode".equals(name)) return json(bankList());
            if ("tblBankStlNo".equals(name)) return json(tblBankStlNo(q));
            if ("getAreaList".equals(name)) return json(getAreaList(q));
            if ("getInstMchtInfo".equals(name)) return json(getInstMchtInfo(q));
            if ("getT0Info".equals(name)) return json(getT0Info(q));
            if ("cardUpload".equals(name)) return json(cardUpload(q));
            if ("getT0CardList".equals(name)) return json(T0CardEndpoints.getT0CardList(s, q));
            if ("wxDimCodePay".equals(name) && CodePayEndpoints.isBarCodePay(q)) return json(CodePayEndpoints.barCodePay(s, q));
            if ("wxDimCodePay".equals(name)) return json(wxDimCodePay(q));
            if ("wxOrderQuery".equals(name)) return json(wxOrderQuery(q));
            if ("MchntRegister".equals(name)) return json(mchntRegister(q));
            if ("MchntModify".equals(name)) return json(mchntModify(q));
            if ("UploadImg".equals(name)) return uploadImg(q);
            if ("dispatchDataUpload".equals(name)) return json(dispatchDataUpload(q));
            if ("quickPayService".equals(name)) return QuickPayEndpoints.service(s, q);
            if ("qpBankNo".equals(name)) return json(QuickPayEndpoints.qpBankNo(s, q));
            if ("t1PayOrder".equals(name)) return json(QuickPayEndpoints.t1PayOrder(s, q));
            if ("t1PayConfirm".equals(name)) return json(QuickPayEndpoints.t1PayConfirm(s, q));
            if ("qpayResult".equals(name)) return json(QuickPayEndpoints.qpayResult(s, q));
        }
        if ("/agent/codeInterf.jsp".equals(path)) return json(codeInterf(q));
        if ("/agent/dataquery_T0.asp".equals(path)) return dataqueryT0(q);
        if ("/update/version.xml".equals(path)) return update(s.config.get("updateVersion"));
        if ("/update/version_beta.xml".equals(path)) return update(s.config.get("betaVersion"));
        if (("/update/" + s.config.get("updateApk")).equals(path)) return apk();
        if (path.startsWith("/notice/")) return notice(path);
        if ("/qrpay/pay".equals(path)) return qrPay(q);
        if ("/qrpay/mcht".equals(path)) return qrMcht(q);
        Reply r = html("未找到", "未找到 " + path);
        r.status = 404;
        return r;
    }

    // ------------------------------------------------------------ replies

    static Map<String, Object> reply(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    static Reply json(Map<String, Object> r) {
        return new Reply("application/json;charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
        return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> pick(Map<String, String> record, String... keys) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : keys) {
            m.put(k, record.get(k) == null ? "" : record.get(k));
        }
        return m;
    }

    static boolean inRange(String date, String begin, String end) {
        String d = date.length() >= 8 ? date.substring(0, 8) : date;
        return (begin.length() == 0 || d.compareTo(begin) >= 0) && (end.length() == 0 || d.compareTo(end) <= 0);
    }

    /** Loose match of a display name: equal, or one contains the other; empty matches all. */
    static boolean like(String value, String wanted) {
        if (wanted == null || wanted.length() == 0) {
            return true;
        }
        return value.contains(wanted) || wanted.contains(value);
    }

    // ------------------------------------------------------------ login and accounts

    Map<String, Object> login(Req q) {
        Map<String, String> u = s.users.get(q.get("userName"));
        if (u == null) {
            return reply("1", "用户不存在");
        }
        if (!u.get("_pwd").equals(q.get("passWord"))) {
            return reply("1", "密码错误，请重新输入");
        }
        String version = q.get("versionNum");
        String min = s.config.get("minVersion");
        if (version.matches("\\d+") && min != null && Integer.parseInt(version) < Integer.parseInt(min)) {
            return reply("701", "当前版本过低，请升级后登录");
        }
        String status = u.get("mchtStatus");
        if ("0".equals(status)) {
            Map<String, Object> r = reply("0", "登录成功");
            r.putAll(pick(u, "mchtNm", "mchtNo", "termCount", "commEmail", "TermNoList", "allowType"));
            return r;
        }
        if ("2".equals(status)) {
            Map<String, Object> r = reply("802", "商户资料审核未通过：" + u.get("_refuseReason"));
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("mchntNm", u.get("mchtNm"));
            info.put("userName", u.get("userName"));
            info.put("passWord", u.get("_plainPwd"));
            info.putAll(pick(u, "identifyNo", "telNo", "speSettleDs", "settleAcct", "settleAcctNm",
                    "areaNo", "addr", "mail", "ageUserName", "openStlno"));
            r.put("registerInfoList", info);
            return r;
        }
        Map<String, Object> r = reply("801", "商户资料审核中，请耐心等待");
        r.putAll(pick(u, "mchtNm", "mchtNo"));
        return r;
    }

    Map<String, Object> modifyPassword(Req q) {
        Map<String, String> u = s.users.get(q.get("userName"));
        if (u == null) {
            return reply("1", "用户不存在");
        }
        if (!u.get("_pwd").equals(q.get("oldPassword"))) {
            return reply("1", "原密码错误");
        }
        setPassword(u, q.get("newPassword"));
        return reply("0", "密码修改成功");
    }

    Map<String, Object> forgetPassword(Req q) {
        Map<String, String> u = s.users.get(q.get("userName"));
        if (u == null || !u.get("identifyNo").equalsIgnoreCase(q.get("identityNo"))) {
            return reply("1", "用户名与证件号码不匹配");
        }
        setPassword(u, q.get("newPassword"));
        return reply("0", "密码重置成功");
    }

    private void setPassword(Map<String, String> u, String encrypted) {
        u.put("_pwd", encrypted);
        u.put("_plainPwd", "");
        StandInServer.log("password of " + u.get("userName") + " changed");
    }

    Map<String, Object> sendMsg(Req q) {
        String phone = q.get("telephoneNo");
        if (!phone.matches("1\\d{10}")) {
            return reply("1", "手机号码格式不正确");
        }
        String code = s.digits(6);
        s.smsCodes.put(phone, code);
        s.smsLog.add(phone + "\t" + code);
        StandInServer.log("SMS to " + phone + ": 您的验证码是" + code + "，请勿泄露。");
        return reply("0", "验证码已发送");
    }

    Map<String, Object> validationMsg(Req q) {
        String phone = q.get("telephoneNo");
        String code = s.smsCodes.get(phone);
        if (code == null || !code.equals(q.get("validcode"))) {
            return reply("1", "验证码错误");
        }
        s.smsCodes.remove(phone);
        return reply("0", "验证成功");
    }

    Map<String, Object> mchntRegister(Req q) {
        String userName = q.get("userName");
        if (userName.length() == 0) {
            return reply("1", "用户名不能为空");
        }
        if (s.users.containsKey(userName)) {
            return reply("1", "该用户已注册");
        }
        Map<String, String> u = new LinkedHashMap<String, String>();
        u.put("userName", userName);
        u.put("mchtNo", s.nextMchtNo());
        u.put("TermNoList", s.nextTermNo());
        u.put("mchtStatus", "1");
        registration(u, q);
        s.fillMerchant(u);
        s.users.put(userName, u);
        StandInServer.log("registered " + userName + " as merchant " + u.get("mchtNo") + " (pending)");
        return reply("0", "注册成功");
    }

    Map<String, Object> mchntModify(Req q) {
        Map<String, String> u = s.users.get(q.get("userName"));
        if (u == null) {
            return reply("1", "用户不存在");
        }
        registration(u, q);
        u.put("mchtStatus", "3");
        StandInServer.log("merchant " + u.get("mchtNo") + " resubmitted (pending)");
        return reply("0", "提交成功");
    }

    /** Copies the registration form (register or modify) into the user record. */
    private void registration(Map<String, String> u, Req q) {
        u.put("mchtNm", q.get("mchntNm"));
        for (String k : new String[]{"identifyNo", "telNo", "speSettleDs", "settleAcctNm", "settleAcct",
                "areaNo", "ageUserName", "addr", "openStlno", "mail"}) {
            u.put(k, q.get(k));
        }
        u.put("commEmail", q.get("mail"));
        String pwd = q.get("passWord");
        if (pwd.length() > 0) {
            u.put("_pwd", Store.encrypt(pwd));
            u.put("_plainPwd", pwd);
        }
        for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
            s.files.put("register/" + u.get("userName") + "/" + f.getKey(), f.getValue());
        }
    }

    // ------------------------------------------------------------ merchant data

    Map<String, Object> getNotice(Req q) {
        String mchtNo = q.get("mchtNo");
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> n : s.notices) {
            String to = n.get("mchtNo");
            if (to == null || to.length() == 0 || to.equals(mchtNo)) {
                list.add(pick(n, "messageId", "messageType", "messageTitle", "messageText", "createPerson"));
            }
        }
        if (list.isEmpty()) {
            return reply("1", "暂无公告");
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("PushMessageInfo", list);
        return r;
    }

    Map<String, Object> queryMchtInfo(Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtInf"));
        if (m == null) {
            return reply("1", "商户不存在");
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.putAll(pick(m, Store.MCHT_KEYS));
        return r;
    }

    Map<String, Object> getSettleInfo(Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtInf"));
        if (m == null) {
            return reply("1", "商户不存在");
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.putAll(pick(m, "settleAcct", "settleAcctNm", "telNo", "identifyNo", "mchtAnotherKey", "mchtKey"));
        return r;
    }

    Map<String, Object> getMchntInfo(Req q) throws UnsupportedEncodingException {
        String mchtNo = q.header("mchntNo");
        String begin = q.header("queryBeginTime");
        String end = q.header("queryEndTime");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : s.trades) {
            if (t.get("cardAccpId").equals(mchtNo) && inRange(t.get("instDate"), begin, end)) {
                found.add(t);
            }
        }
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return (b.get("instDate") + b.get("instTime")).compareTo(a.get("instDate") + a.get("instTime"));
            }
        });
        if (found.isEmpty()) {
            Map<String, Object> r = reply("1", "查询时间段内无交易记录");
            r.put("HttpMessage", "查询时间段内无交易记录");
            r.put("MchntInfoList", "");
            return r;
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> t : found) {
            list.add(pick(t, Store.TRADE_KEYS));
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("MchntInfoList", list);
        return r;
    }

    Map<String, Object> queryDispatchInfo(Req q) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> d : s.dispatches) {
            if (d.get("mchtNo").equals(q.get("mchtNo"))
                    && inRange(d.get("updtDate"), q.get("queryBeginTime"), q.get("queryEndTime"))) {
                list.add(pick(d, Store.DISPATCH_KEYS));
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("dispatchList", list);
        return r;
    }

    Map<String, Object> dispatchDataUpload(Req q) {
        Map<String, String> d = null;
        for (Map<String, String> c : s.dispatches) {
            if (c.get("retrivlRef").equals(q.get("retrivlRef")) && c.get("mchtNo").equals(q.get("mchtNo"))) {
                d = c;
            }
        }
        if (d == null) {
            return reply("1", "调单记录不存在");
        }
        int count = 0;
        for (int i = 1; q.p.containsKey("pic_" + i); i++) {
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(q.get("pic_" + i));
            } catch (IllegalArgumentException e) {
                pic = q.get("pic_" + i).getBytes(StandardCharsets.UTF_8);
            }
            s.files.put("dispatch/" + d.get("retrivlRef") + "/pic_" + i, pic);
            count++;
        }
        d.put("uploadFlag", "0");
        d.put("checkFlag", "1");
        d.put("refuseReason", "");
        StandInServer.log("dispatch " + d.get("retrivlRef") + ": " + count + " picture(s) uploaded");
        return reply("0", "调单资料上传成功");
    }

    Reply uploadImg(Req q) {
        String ref = q.ex.getRequestHeaders().getFirst("uploadRequestReferNo");
        String mchtNo = q.ex.getRequestHeaders().getFirst("uploadRequstMchntNo");
        Map<String, String> t = s.trade(ref == null ? "" : ref);
        Reply r = new Reply("text/html; charset=utf-8", new byte[0]);
        if (t == null || !t.get("cardAccpId").equals(mchtNo)) {
            r.headers.put("HttpResult", "1");
            return r;
        }
        byte[] png = q.body;
        byte[] end = "\r\n--------WebKitFormBoundary--\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int cut = StandInServer.indexOf(png, end, Math.max(0, png.length - end.length));
        if (cut >= 0) {
            png = Arrays.copyOf(png, cut);
        }
        s.files.put("receiptImg/" + ref, png);
        t.put("_receiptImg", "1");
        StandInServer.log("receipt image of " + ref + " kept (" + png.length + " bytes)");
        r.headers.put("HttpResult", "0");
        return r;
    }

    // ------------------------------------------------------------ banks and areas

    Map<String, Object> bankList() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> b : s.banks) {
            list.add(pick(b, "bankname", "bankcode"));
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("banklist", list);
        return r;
    }

    Map<String, Object> tblBankStlNo(Req q) {
        String code = q.get("bankcode");
        if (code.length() == 0) {
            // The app reuses its branch request for the bank list (posting "NoParams").
            return bankList();
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> b : s.branches) {
            if (b.get("bankcode").equals(code) && like(b.get("provinceName"), q.get("provinceName"))
                    && like(b.get("cityName"), q.get("cityName"))) {
                list.add(pick(b, "bankname", "openstlno"));
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("banklist", list);
        return r;
    }

    Map<String, Object> getOpenBankNo(Req q) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> b : s.branches) {
            if (like(s.bankName(b.get("bankcode")), q.get("bankName"))
                    && b.get("bankname").contains(q.get("branchName"))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("openstlNo", b.get("openstlno"));
                m.put("bankName", b.get("bankname"));
                list.add(m);
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("bankList", list);
        return r;
    }

    Map<String, Object> getAreaList(Req q) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> a : s.areas) {
            if (a.get("parent").equals(q.get("descr"))) {
                list.add(pick(a, "key", "value"));
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("areaList", list);
        return r;
    }

    Map<String, Object> getInstMchtInfo(Req q) {
        if (s.merchantByNo(q.get("mchtNo")) == null) {
            return reply("1", "商户不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> m : s.insts) {
            if ((q.get("areaCode").length() == 0 || m.get("areaCode").equals(q.get("areaCode")))
                    && (q.get("feeType").length() == 0 || m.get("feeType").equals(q.get("feeType")))) {
                list.add(pick(m, "mchtNo", "mchtNm", "termNo"));
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("merchInfoList", list);
        return r;
    }

    // ------------------------------------------------------------ T0

    Map<String, Object> getT0Info(Req q) {
        String mchtNo = q.get("mchtNo");
        Map<String, String> m = s.merchantByNo(mchtNo);
        if (m == null) {
            return reply("1", "商户不存在");
        }
        Map<String, String> t = s.t0.get(mchtNo);
        Map<String, Object> r = reply("0", "查询成功");
        if (t == null || !"1".equals(t.get("allowFlag"))) {
            r.put("allowFlag", "0");
            return r;
        }
        r.put("allowFlag", "1");
        r.putAll(pick(t, "dayTotal", "t0Fee", "compareMoney", "extraFee", "minTradeMoney"));
        // Today's T0 sales of the merchant, in yuan.
        long fen = 0;
        String today = Store.now("yyyyMMdd");
        for (Map<String, String> tr : s.trades) {
            if (tr.get("cardAccpId").equals(mchtNo) && today.equals(tr.get("instDate"))
                    && tr.get("clearType").compareTo("20") >= 0 && "0".equals(tr.get("cancelFlag"))) {
                fen += Long.parseLong(tr.get("amtTrans"));
            }
        }
        r.put("cumMoney", Store.yuan(String.valueOf(fen)));
        return r;
    }

    Map<String, Object> cardUpload(Req q) {
        String mchtNo = q.get("mchtNo");
        if (s.merchantByNo(mchtNo) == null) {
            return reply("1", "商户不存在");
        }
        Map<String, String> c = null;
        for (Map<String, String> old : s.cards(mchtNo)) {
            if (old.get("cardId").equals(q.get("cardId"))) {
                c = old;
            }
        }
        if (c == null) {
            c = new LinkedHashMap<String, String>();
            s.cards.add(c);
        }
        c.put("mchtNo", mchtNo);
        for (String k : new String[]{"cardId", "cardUserName", "identityNo", "cardType", "telephone"}) {
            c.put(k, q.get(k));
        }
        c.put("checkFlag", "1");
        c.put("refuseReason", "");
        if (q.files.containsKey("cardPhoto")) {
            s.files.put("card/" + mchtNo + "/" + q.get("cardId"), q.files.get("cardPhoto"));
        }
        StandInServer.log("T0 card " + q.get("cardId") + " of " + mchtNo + " uploaded (pending)");
        return reply("0", "上传成功，请等待审核");
    }

    // ------------------------------------------------------------ QR codes

    Map<String, Object> wxDimCodePay(Req q) {
        String mchtNo = q.get("mchtNo");
        if (s.merchantByNo(mchtNo) == null) {
            return reply("1", "商户不存在");
        }
        String orderNo = q.get("orderNo");
        if (orderNo.length() == 0 || s.order(orderNo) != null) {
            return reply("1", "订单号重复");
        }
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("mchtNo", mchtNo);
        o.put("orderNo", orderNo);
        o.put("tradeMoney", q.get("payMoney").length() == 0 ? "0" : q.get("payMoney"));
        o.put("tradeTime", Store.now("yyyyMMddHHmmss"));
        o.put("goodsName", q.p.containsKey("goodName") ? q.get("goodName") : q.get("goodsDes"));
        o.put("payStatus", "00001");
        o.put("payTime", "");
        o.put("orderType", q.p.containsKey("alipayAcc") ? "A0" : "W0");
        o.put("revokeStatus", "0");
        o.put("reverseStatus", "0");
        o.put("refundStatus", "0");
        o.put("_buyerId", "");
        s.orders.add(o);
        StandInServer.log("QR order " + orderNo + " of " + mchtNo + " created, " + Store.yuan(o.get("tradeMoney")) + " yuan, unpaid");
        Map<String, Object> r = reply("0", "下单成功");
        r.put("buyerId", "");
        r.put("orderNo", orderNo);
        r.put("totalAmount", Store.yuan(o.get("tradeMoney")));
        r.put("receiptAmount", Store.yuan(o.get("tradeMoney")));
        r.put("pic", s.config.get("qrUrl") + "/qrpay/pay?orderNo=" + orderNo);
        return r;
    }

    Map<String, Object> wxOrderQuery(Req q) {
        Map<String, String> o = s.order(q.get("orderNo"));
        if (o == null || !o.get("mchtNo").equals(q.get("mchtNo"))) {
            return reply("1", "订单不存在");
        }
        if (!"00000".equals(o.get("payStatus"))) {
            return reply("901", "等待用户支付");
        }
        Map<String, Object> r = reply("0", "支付成功");
        r.put("payDateTime", o.get("payTime"));
        r.put("buyerId", o.get("_buyerId"));
        r.put("totalAmount", Store.yuan(o.get("tradeMoney")));
        r.put("receiptAmount", Store.yuan(o.get("tradeMoney")));
        r.put("orderNo", o.get("orderNo"));
        return r;
    }

    Map<String, Object> queryTradeDetails(Req q) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> o : s.orders) {
            if (o.get("mchtNo").equals(q.get("mchtNo"))
                    && (q.get("orderNo").length() == 0 || o.get("orderNo").equals(q.get("orderNo")))
                    && inRange(o.get("tradeTime"), q.get("queryBeginTime"), q.get("queryEndTime"))) {
                list.add(pick(o, Store.ORDER_KEYS));
            }
        }
        Map<String, Object> r = reply("0", "查询成功");
        r.put("DetailList", list);
        return r;
    }

    /** The customer's side of a dynamic QR code: fetching its URL pays the order. */
    Reply qrPay(Req q) {
        Map<String, String> o = s.order(q.get("orderNo"));
        if (o == null) {
            Reply r = html("订单不存在", "订单不存在");
            r.status = 404;
            return r;
        }
        if (!"00000".equals(o.get("payStatus"))) {
            o.put("payStatus", "00000");
            o.put("payTime", Store.now("yyyyMMddHHmmss"));
            o.put("_buyerId", "2088" + s.digits(12));
            StandInServer.log("QR order " + o.get("orderNo") + " paid by " + o.get("_buyerId"));
        }
        Map<String, String> m = s.merchantByNo(o.get("mchtNo"));
        return html("支付成功", "已向" + m.get("mchtNm") + "支付 " + Store.yuan(o.get("tradeMoney")) + " 元");
    }

    Map<String, Object> codeInterf(Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtNo"));
        if (m == null) {
            return reply("1", "商户不存在");
        }
        Map<String, Object> r = reply("0", "获取成功");
        r.put("url", s.config.get("qrUrl") + "/qrpay/mcht?mchtNo=" + m.get("mchtNo"));
        return r;
    }

    Reply qrMcht(Req q) {
        Map<String, String> m = s.merchantByNo(q.get("mchtNo"));
        if (m == null) {
            Reply r = html("商户不存在", "商户不存在");
            r.status = 404;
            return r;
        }
        return html("付款", "向" + m.get("mchtNm") + "（" + m.get("mchtNo") + "）付款");
    }

    /** The WebView page of a merchant's QR-code trades. */
    Reply dataqueryT0(Req q) {
        StringBuilder sb = new StringBuilder("<table><tr><th>订单号</th><th>金额</th><th>时间</th><th>状态</th></tr>");
        for (Map<String, String> o : s.orders) {
            if (o.get("mchtNo").equals(q.get("mchtNo"))) {
                sb.append("<tr><td>").append(o.get("orderNo")).append("</td><td>")
                        .append(Store.yuan(o.get("tradeMoney"))).append("</td><td>").append(o.get("tradeTime"))
                        .append("</td><td>").append("00000".equals(o.get("payStatus")) ? "已支付" : "未支付")
                        .append("</td></tr>");
            }
        }
        return html("扫码交易", sb.append("</table>").toString());
    }

    // ------------------------------------------------------------ notices and update

    Reply notice(String path) {
        String id = path.substring("/notice/".length()).replace(".html", "");
        for (Map<String, String> n : s.notices) {
            if (n.get("messageId").equals(id)) {
                return html(n.get("messageTitle"), "<h3>" + n.get("messageTitle") + "</h3><p>" + n.get("body") + "</p>");
            }
        }
        Reply r = html("公告不存在", "公告不存在");
        r.status = 404;
        return r;
    }

    Reply update(String version) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info><version>" + version + "</version><url>"
                + s.config.get("baseUrl") + "/update/" + s.config.get("updateApk") + "</url><description>"
                + s.config.get("updateDescription") + "</description></info>\n";
        return new Reply("text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The package the update document names: a small zip standing in for the APK. */
    Reply apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("stand-in package, version " + s.config.get("updateVersion") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return new Reply("application/vnd.android.package-archive", bytes.toByteArray());
    }
}
