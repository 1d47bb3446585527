/*
 * Checks the sum of the immediate-settlement screen reached from the merchant menu. The first test
 * computes the expected total from StandInServer's trades with the filter the screen should apply.
 * It then waits for the screen, and for a refresh, to show that total. The second test skips the
 * network and posts a crafted GETMCHNTINFO reply on the default EventBus. Its rows are each built
 * to pass or fail one part of the filter, so the shown sum proves which rows count.
 */
package com.evdeto.jlpay.merchantmanager.immediatelytoaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImmediatelytoaccountTest {

    /**
     * Logs in, opens menu item 04 and its getmore row, and asserts the class so that later steps
     * fail early if navigation lands elsewhere.
     */
    private static Activity screen() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.menuItem04);
        AppHost.tap(AppHost.next(5000), R.id.immediatelytoaccount_getmore);
        Activity screen = AppHost.next(5000);
        assertEquals(ImmediatelytoaccountActivity.class, screen.getClass());
        return screen;
    }

    private static String amount(Activity screen) {
        return ((TextView) screen.findViewById(R.id.mmediatelytoaccountAmount_tv)).getText().toString();
    }

    /** Today's settled T+0 sales of the stand-in, summed; a refresh asks again and shows the same sum. */
    @Test
    public void showsTodaysSettledT0SumAndRefreshes() throws Exception {
        // setScale(2) starts at 0.00, so toPlainString keeps two decimals like the screen text;
        // for example 10.00 plus 2.50 prints 12.50.
        BigDecimal expected = BigDecimal.ZERO.setScale(2);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (Map<String, String> t : standin.StandInServer.trades("848581055110001")) {
            // The regex admits clear types 20, 21 and 22 only, and settleFlag 0 marks a settled
            // sale. Every row must carry clearType, since matches is called on it directly.
            if (today.equals(t.get("instDate")) && "消费".equals(t.get("txnNum"))
                    && t.get("clearType").matches("2[012]") && "0".equals(t.get("settleFlag"))) {
                expected = expected.add(new BigDecimal(t.get("settleMoney")));
            }
        }
        // Keeps the check from being vacuous: today's trade data must hold at least one qualifying
        // sale.
        assertTrue(expected.signum() > 0);
        Activity screen = screen();
        String sum = expected.toPlainString();
        assertTrue(AppHost.until(() -> sum.equals(amount(screen)), 10000));
        AppHost.tap(screen, R.id.immediatelytoaccount_refresh);
        // When no dialog text remains, the refresh reply has been handled, and the sum must be
        // unchanged.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().isEmpty(), 10000));
        assertEquals(sum, amount(screen));
    }

    /** The sum counts only sales with clear type 20/21/22 that are settled, in settleMoney or else amtTrans fen. */
    @Test
    public void sumCountsSettledT0SalesOnly() throws Exception {
        Activity screen = screen();
        // The screen's own load must finish first, so that its reply cannot overwrite the crafted
        // one posted below.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().isEmpty(), 10000));
        // Expected 12.55 comes from three rows. Clear type 20 gives settleMoney 10.00. Clear type
        // 21 has an empty settleMoney, so 250 fen becomes 2.50. Clear type 22 gives 0.05. The rows
        // with clear type 23 or 00, with settleFlag 1, or of type 撤销 add nothing.
        JSONArray list = new JSONArray()
                .put(row("消费", "20", "0", "1000", "10.00"))
                .put(row("消费", "21", "0", "250", ""))
                .put(row("消费", "22", "0", "5", "0.05"))
                .put(row("消费", "23", "0", "10000", "100.00"))
                .put(row("消费", "00", "0", "10000", "100.00"))
                .put(row("消费", "22", "1", "10000", "100.00"))
                .put(row("撤销", "22", "0", "10000", "100.00"));
        // The reply is a TcpRequestMessage inner to a GETMCHNTINFO request. It carries code 1 and
        // an empty byte body next to the JSON list.
        TcpRequest.TcpRequestMessage reply = new TcpRequest(FinalConstant.GETMCHNTINFO, 80).new TcpRequestMessage();
        reply.setCode(1);
        reply.setTcpRequestMessage(new byte[0]);
        reply.setTcpRequestaJosn(new JSONObject().put("MchntInfoList", list));
        // The posted reply goes to the bus's registered subscribers. idle lets the resulting
        // update finish before the amount is read.
        EventBus.getDefault().post(reply);
        AppHost.idle();
        assertEquals("12.55", amount(screen));
    }

    private static JSONObject row(String txnNum, String clearType, String settleFlag, String amtTrans,
            String settleMoney) throws Exception {
        JSONObject r = new JSONObject();
        // Every other field a row may be read for is present and empty, so the crafted list
        // carries no missing keys.
        for (String k : new String[]{"respCode", "instDate", "cardAccpTermId", "sysSeqNum", "retrivlRef", "instTime",
                "acqInstIdCode", "cancelFlag", "pan", "cardAccpId", "fldReserved", "revsal_flag", "cardAccpName",
                "refuseReason"}) {
            r.put(k, "");
        }
        return r.put("txnNum", txnNum).put("clearType", clearType).put("settleFlag", settleFlag)
                .put("amtTrans", amtTrans).put("settleMoney", settleMoney);
    }
}
