package com.evdeto.jlpay.merchantmanager.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Logged in as the seeded merchant: the POS trade query (dates, filter, detail), the quick-pay
 * records and the code-trade list, against the stand-in; then the totals and the date limits of
 * the trade query.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {

    private static final String MCHT = "848581055110001";

    @Test
    public void tradeQueryListsTheChosenDaysFiltersAndOpensADetail() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        String ref = sale(12.34, "6212340000000019");
        AppHost.tap(main, R.id.menuItem03);
        Activity options = AppHost.next(5000);
        AppHost.tap(options, R.id.pos_trade_tv);
        Activity query = AppHost.next(5000);
        String today = String.valueOf(todays().size());
        assertTrue(shows(query, R.id.allTradeNumber, today));

        // Yesterday alone has no trades; yesterday to today has today's again.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(query, R.id.endDateTv, day);
        assertTrue(shows(query, R.id.allTradeNumber, "0"));
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(query, R.id.endDateTv, day);
        assertTrue(shows(query, R.id.allTradeNumber, today));

        filter(query, "0019");
        assertEquals(String.valueOf(countOf("pan", "6212340000000019")), text(query, R.id.allTradeNumber));
        filter(query, "abcd"); // neither a card's last digits nor an amount: no trade, no crash
        assertEquals("0", text(query, R.id.allTradeNumber));
        filter(query, "12.34");
        assertEquals(String.valueOf(countOf("amtTrans", "1234")), text(query, R.id.allTradeNumber));
        assertTrue(AppHost.texts(query).contains("￥: 12.34"));
        AppHost.tapItem(query, R.id.tradeList, 1); // the newest; row 0 is the list's header
        Activity detail = AppHost.next(5000);
        assertEquals("￥ 12.34", text(detail, R.id.trade_detail_amount));
        assertEquals(ref, text(detail, R.id.trade_detail_referNo));
        AppHost.touch(options, R.id.titlelayout_back);
        assertTrue(options.isFinishing());
    }

    @Test
    public void quickPayRecordsAndCodeTradesListWhatTheStandInHolds() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(main, R.id.menuItem03);
        AppHost.tap(AppHost.next(5000), R.id.quickpay_trade_tv);
        final Activity records = AppHost.next(5000);
        assertTrue(AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) records.findViewById(R.id.qpayresult_rv)).getAdapter().getItemCount() > 0;
            }
        }, 10000));
        AppHost.show(records);
        assertTrue(AppHost.texts(records).contains("300.00"));
        assertTrue(AppHost.texts(records).contains("622588******0001"));

        // No screen opens the code-trade list; the host starts it. It opens on the POS trades.
        final Activity list = AppHost.start(new Intent(main, TradeManagerV2Activity.class));
        assertTrue(shows(list, R.id.allTradeNumber, String.valueOf(todays().size())));
        AppHost.tap(list, R.id.pay_select);
        assertTrue(AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) list.findViewById(R.id.paytradeList)).getCount() > 2; // header, footer
            }
        }, 10000));
        AppHost.show(list);
        assertTrue(AppHost.texts(list).contains("咖啡"));
        AppHost.tapItem(list, R.id.paytradeList, 1);
        Activity detail = AppHost.next(5000);
        assertEquals("Q000000000000001", text(detail, R.id.trade_detail_referNo));
        assertEquals("消费成功", text(detail, R.id.codepay_result_tv));
    }

    @Test
    public void totalsCountSalesRevocationsAndReversals() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity query = AppHost.start(new Intent(main, TradeManagerActivity.class).putExtra("Flag", 0));
        int all = todays().size();
        assertTrue(shows(query, R.id.allTradeNumber, String.valueOf(all)));
        // The seed's revoked and reversed sales; the app's sales are neither.
        assertEquals(String.valueOf(all - 2), text(query, R.id.achieveTradeNumber));
        assertEquals("1", text(query, R.id.revokeTradeNumber));
        assertEquals("1", text(query, R.id.flushesTradeNumber));
        assertEquals(salesSum(), text(query, R.id.tradeSum));

        // The seed's card: sales of 100, 50, 20 (revoked) and 30 (reversed), and a revocation of 20.
        filter(query, "0123");
        assertEquals("5", text(query, R.id.allTradeNumber));
        assertEquals("3", text(query, R.id.achieveTradeNumber));
        assertEquals("1", text(query, R.id.revokeTradeNumber));
        assertEquals("1", text(query, R.id.flushesTradeNumber));
        assertEquals("200.00", text(query, R.id.tradeSum));
    }

    @Test
    public void chosenDatesStayWithinNinetyDaysAndInOrder() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity query = AppHost.start(new Intent(main, TradeManagerActivity.class).putExtra("Flag", 0));
        String today = text(query, R.id.endDateTv);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -91);
        pick(query, R.id.startDateTv, day);
        assertEquals("对不起，目前支持90天内的交易查询，请重新选择", AppHost.toast());
        assertEquals(today, text(query, R.id.startDateTv));

        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(query, R.id.startDateTv, day);
        String start = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(start, text(query, R.id.startDateTv));
        assertEquals(today, text(query, R.id.endDateTv));

        // An end before the start takes the start with it.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(query, R.id.endDateTv, day);
        String end = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(end, text(query, R.id.startDateTv));
        assertEquals(end, text(query, R.id.endDateTv));
    }

    /** A sale sent as the app's card sale sends it (ISOPackage to the payment host); its reference number. */
    private static String sale(double amount, String pan) {
        DeviceParams.DeviceType = 30;
        new ISOPackage(DeviceParams.DeviceType);
        ISO8583.TraceNo = "000201";
        ISO8583.NowBatchNum = "000001";
        MerchantEntity.setBindTermNo("10000001");
        Map<String, String> card = new HashMap<String, String>();
        card.put("PAN", pan);
        card.put("SzEntryMode", "051");
        card.put("Track55", "9F2608A1B2C3D4E5F6071A");
        card.put("ExpireDate", "2912");
        card.put("PanSeqNo", "001");
        card.put("Pinblock", "1122334455667788");
        card.put("Encrytrack2", pan + "D29122201234567890000");
        card.put("Encrytrack2len", String.valueOf(pan.length() + 21));
        return ISOPackage.BankCardConsumerIC(amount, card, "0102030405060708").get(37);
    }

    /** The merchant's trades of today in the stand-in. */
    private static List<Map<String, String>> todays() {
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : standin.StandInServer.trades(MCHT)) {
            if (today.equals(t.get("instDate"))) {
                list.add(t);
            }
        }
        return list;
    }

    /** The merchant's trades of today whose field has the value. */
    private static int countOf(String field, String value) {
        int n = 0;
        for (Map<String, String> t : todays()) {
            n += value.equals(t.get(field)) ? 1 : 0;
        }
        return n;
    }

    /** The yuan of the merchant's sales ("消费") of today, with two decimals. */
    private static String salesSum() {
        BigDecimal fen = BigDecimal.ZERO;
        for (Map<String, String> t : todays()) {
            fen = "消费".equals(t.get("txnNum")) ? fen.add(new BigDecimal(t.get("amtTrans"))) : fen;
        }
        return fen.movePointLeft(2).setScale(2).toPlainString();
    }

    /** Taps the date and picks the day in the date dialog. */
    private static void pick(Activity query, int dateId, Calendar day) throws InterruptedException {
        AppHost.tap(query, dateId);
        AppHost.pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The "条件查询" dialog: card's last four digits or an amount. */
    private static void filter(Activity query, String factor) throws InterruptedException {
        AppHost.tap(query, R.id.querybyfactor);
        AppHost.typeInDialog(R.id.dialog_tips_edit, factor);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
    }

    /** Waits (bounded) until the view shows the text. */
    private static boolean shows(final Activity a, final int id, final String expected) throws Exception {
        return AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        }, 10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
