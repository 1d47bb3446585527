package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Req;

/**
 * The T0 card list (T0CardListActivity): the cards a merchant uploaded through cardUpload, as the
 * store holds them, oldest first.
 */
final class T0CardEndpoints {

    private T0CardEndpoints() {
    }

    /** Request {mchtNo}; reply code, message, cardList of {cardId, cardUserName, checkFlag, refuseReason}. */
    static Map<String, Object> getT0CardList(Store s, Req q) {
        String mchtNo = q.get("mchtNo");
        if (s.merchantByNo(mchtNo) == null) {
            return Backend.reply("1", "商户不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> c : s.cards(mchtNo)) {
            list.add(Backend.pick(c, "cardId", "cardUserName", "checkFlag", "refuseReason"));
        }
        Map<String, Object> r = Backend.reply("0", "查询成功");
        r.put("cardList", list);
        return r;
    }
}
