package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer.Req;

/**
 * Bar-code pay (ResultActivity): the same ONLINEPAY "wxDimCodePay" request as a dynamic QR order,
 * built by CodePayEntity in its "oneCode" mode, which adds the scanned buyer code (payCode; the
 * alipay branch carries it as authCode). The buyer's code pays at once, so the order is recorded
 * as a paid code trade of the merchant and the answer carries the paid order.
 */
final class CodePayEndpoints {

    private CodePayEndpoints() {
    }

    /** True for a wxDimCodePay request that carries a buyer code. */
    static boolean isBarCodePay(Req q) {
        return q.p.containsKey("payCode") || q.p.containsKey("authCode");
    }

    /**
     * Request {mchtNo, payMoney (fen), orderNo, payCode | authCode, goodName, service, versionId, sign};
     * reply code, message; "0": orderNo, buyerId, totalAmount, receiptAmount (yuan), payDateTime.
     */
    static Map<String, Object> barCodePay(Store s, Req q) {
        String mchtNo = q.get("mchtNo");
        if (s.merchantByNo(mchtNo) == null) {
            return Backend.reply("1", "商户不存在");
        }
        String orderNo = q.get("orderNo");
        if (orderNo.length() == 0 || s.order(orderNo) != null) {
            return Backend.reply("1", "订单号重复");
        }
        String buyerCode = q.p.containsKey("authCode") ? q.get("authCode") : q.get("payCode");
        if (!buyerCode.matches("\\d+")) {
            return Backend.reply("1", "付款码无效");
        }
        String money = q.get("payMoney");
        if (!money.matches("\\d+") || Long.parseLong(money) == 0) {
            return Backend.reply("1", "金额无效");
        }
        String now = Store.now("yyyyMMddHHmmss");
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("mchtNo", mchtNo);
        o.put("orderNo", orderNo);
        o.put("tradeMoney", money);
        o.put("tradeTime", now);
        o.put("goodsName", q.p.containsKey("goodName") ? q.get("goodName") : q.get("goodsDes"));
        o.put("payStatus", "00000");
        o.put("payTime", now);
        o.put("orderType", q.p.containsKey("authCode") ? "A0" : "W0");
        o.put("revokeStatus", "0");
        o.put("reverseStatus", "0");
        o.put("refundStatus", "0");
        o.put("_buyerId", "2088" + s.digits(12));
        o.put("_buyerCode", buyerCode);
        s.orders.add(o);
        StandInServer.log("bar-code order " + orderNo + " of " + mchtNo + " paid by " + o.get("_buyerId")
                + ", " + Store.yuan(money) + " yuan");
        Map<String, Object> r = Backend.reply("0", "支付成功");
        r.put("orderNo", orderNo);
        r.put("buyerId", o.get("_buyerId"));
        r.put("totalAmount", Store.yuan(money));
        r.put("receiptAmount", Store.yuan(money));
        r.put("payDateTime", now);
        return r;
    }
}
