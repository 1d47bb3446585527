/*
 * Builds a display string for a trade response code by adding a suffix chosen for that code. The
 * one static method first passes the incoming code and the merchant fee setting to Utils.LogShow.
 * For a code that passes Utils.isNotEmpty, it then runs two switches in a row. The first turns the
 * code's hashCode() plus an equals check into a slot index from 0 to 65, or leaves -1 when nothing
 * matches. The second turns that index into the code followed by the slot's suffix. No state is
 * kept between calls, and the only outside reads are MerchantEntity.getFeesetting() and the Utils
 * helpers.
 */
package com.evdeto.jltpay.utils;

import com.evdeto.jlpay.entity.MerchantEntity;

/**
 * Holds only static code, so callers use TradeCode.wrongCodeOfTrade directly and never need an
 * instance.
 */
public class TradeCode {
    /**
     * Returns the response code with a suffix for its slot, the code with nothing added when no
     * slot matches, or the literal assigned in the else branch when the Utils.isNotEmpty check
     * fails. The result depends only on responseCode. The fee setting read below is only passed to
     * the logger and never affects the returned value.
     */
    public static String wrongCodeOfTrade(String responseCode) {
        // Logging runs before the emptiness check, so responseCode goes to Utils.LogShow even when
        // the lookup below is skipped.
        Utils.LogShow("", responseCode);
        // The fee setting is joined onto a string literal, so the second argument is a String
        // whatever type getFeesetting() returns.
        Utils.LogShow("Feesetting", "" + MerchantEntity.getFeesetting());
        // Left unassigned here because each path below assigns it exactly once: every case of the
        // second switch, its default, and the else branch. That lets the compiler prove it is set
        // before the return.
        String wrongCode;
        // The emptiness check guards both switches. Only a code that passes it reaches
        // responseCode.hashCode(), and any other input takes the else branch.
        if (Utils.isNotEmpty(responseCode)) {
            // Pick the message slot by hash code first, then confirm the exact code with equals
            int index = -1;
            // The case labels only narrow the search. Distinct strings can share a hash code, so
            // the equals test inside each case decides whether the slot applies. A label that
            // matches with a failing equals leaves index at -1.
            switch (responseCode.hashCode()) {
                // Worked case: if responseCode.hashCode() is 1537, control enters here, and index
                // becomes 0 only when the equals test also holds. Otherwise break leaves index at
                // -1, and the second switch falls to its default.
                case 1537:
                    if (responseCode.equals("")) {
                        index = 0;
                    }
                    break;
                // Each case sets a different index, counting up by one in the same order as the
                // ascending labels. This one gives 1, the next 2, and so on up to 65. Adding a
                // code means choosing both a label and an index that no other case uses.
                case 1538:
                    if (responseCode.equals("")) {
                        index = 1;
                    }
                    break;
                case 1539:
                    if (responseCode.equals("")) {
                        index = 2;
                    }
                    break;
                case 1540:
                    if (responseCode.equals("")) {
                        index = 3;
                    }
                    break;
                case 1541:
                    if (responseCode.equals("")) {
                        index = 4;
                    }
                    break;
                case 1542:
                    if (responseCode.equals("")) {
                        index = 5;
                    }
                    break;
                case 1543:
                    if (responseCode.equals("")) {
                        index = 6;
                    }
                    break;
                case 1545:
                    if (responseCode.equals("")) {
                        index = 7;
                    }
                    break;
                case 1569:
                    if (responseCode.equals("")) {
                        index = 8;
                    }
                    break;
                case 1570:
                    if (responseCode.equals("")) {
                        index = 9;
                    }
                    break;
                case 1571:
                    if (responseCode.equals("")) {
                        index = 10;
                    }
                    break;
                case 1572:
                    if (responseCode.equals("")) {
                        index = 11;
                    }
                    break;
                case 1576:
                    if (responseCode.equals("")) {
                        index = 12;
                    }
                    break;
                case 1598:
                    if (responseCode.equals("")) {
                        index = 13;
                    }
                    break;
                case 1599:
                    if (responseCode.equals("")) {
                        index = 14;
                    }
                    break;
                case 1600:
                    if (responseCode.equals("")) {
                        index = 15;
                    }
                    break;
                case 1601:
                    if (responseCode.equals("")) {
                        index = 16;
                    }
                    break;
                case 1603:
                    if (responseCode.equals("")) {
                        index = 17;
                    }
                    break;
                case 1629:
                    if (responseCode.equals("")) {
                        index = 18;
                    }
                    break;
                case 1630:
                    if (responseCode.equals("")) {
                        index = 19;
                    }
                    break;
                case 1632:
                    if (responseCode.equals("")) {
                        index = 20;
                    }
                    break;
                case 1633:
                    if (responseCode.equals("")) {
                        index = 21;
                    }
                    break;
                case 1634:
                    if (responseCode.equals("")) {
                        index = 22;
                    }
                    break;
                case 1635:
                    if (responseCode.equals("")) {
                        index = 23;
                    }
                    break;
                case 1636:
                    if (responseCode.equals("")) {
                        index = 24;
                    }
                    break;
                case 1637:
                    if (responseCode.equals("")) {
                        index = 25;
                    }
                    break;
                case 1638:
                    if (responseCode.equals("")) {
                        index = 26;
                    }
                    break;
                case 1660:
                    if (responseCode.equals("")) {
                        index = 27;
                    }
                    break;
                case 1661:
                    if (responseCode.equals("")) {
                        index = 28;
                    }
                    break;
                case 1662:
                    if (responseCode.equals("")) {
                        index = 29;
                    }
                    break;
                case 1663:
                    if (responseCode.equals("")) {
                        index = 30;
                    }
                    break;
                case 1664:
                    if (responseCode.equals("")) {
                        index = 31;
                    }
                    break;
                case 1692:
                    if (responseCode.equals("")) {
                        index = 32;
                    }
                    break;
                case 1693:
                    if (responseCode.equals("")) {
                        index = 33;
                    }
                    break;
                case 1694:
                    if (responseCode.equals("")) {
                        index = 34;
                    }
                    break;
                case 1695:
                    if (responseCode.equals("")) {
                        index = 35;
                    }
                    break;
                case 1696:
                    if (responseCode.equals("")) {
                        index = 36;
                    }
                    break;
                case 1697:
                    if (responseCode.equals("")) {
                        index = 37;
                    }
                    break;
                case 1698:
                    if (responseCode.equals("")) {
                        index = 38;
                    }
                    break;
                case 1699:
                    if (responseCode.equals("")) {
                        index = 39;
                    }
                    break;
                case 1700:
                    if (responseCode.equals("")) {
                        index = 40;
                    }
                    break;
                case 1722:
                    if (responseCode.equals("")) {
                        index = 41;
                    }
                    break;
                case 1723:
                    if (responseCode.equals("")) {
                        index = 42;
                    }
                    break;
                case 1724:
                    if (responseCode.equals("")) {
                        index = 43;
                    }
                    break;
                case 1725:
                    if (responseCode.equals("")) {
                        index = 44;
                    }
                    break;
                case 1726:
                    if (responseCode.equals("")) {
                        index = 45;
                    }
                    break;
                case 1727:
                    if (responseCode.equals("")) {
                        index = 46;
                    }
                    break;
                case 1728:
                    if (responseCode.equals("")) {
                        index = 47;
                    }
                    break;
                case 1729:
                    if (responseCode.equals("")) {
                        index = 48;
                    }
                    break;
                case 1730:
                    if (responseCode.equals("")) {
                        index = 49;
                    }
                    break;
                case 1758:
                    if (responseCode.equals("")) {
                        index = 50;
                    }
                    break;
                case 1760:
                    if (responseCode.equals("")) {
                        index = 51;
                    }
                    break;
                case 1815:
                    if (responseCode.equals("")) {
                        index = 52;
                    }
                    break;
                case 1816:
                    if (responseCode.equals("")) {
                        index = 53;
                    }
                    break;
                case 1817:
                    if (responseCode.equals("")) {
                        index = 54;
                    }
                    break;
                case 1818:
                    if (responseCode.equals("")) {
                        index = 55;
                    }
                    break;
                case 1819:
                    if (responseCode.equals("")) {
                        index = 56;
                    }
                    break;
                case 1820:
                    if (responseCode.equals("")) {
                        index = 57;
                    }
                    break;
                case 1821:
                    if (responseCode.equals("")) {
                        index = 58;
                    }
                    break;
                case 1822:
                    if (responseCode.equals("")) {
                        index = 59;
                    }
                    break;
                case 1823:
                    if (responseCode.equals("")) {
                        index = 60;
                    }
                    break;
                case 1824:
                    if (responseCode.equals("")) {
                        index = 61;
                    }
                    break;
                case 2063:
                    if (responseCode.equals("")) {
                        index = 62;
                    }
                    break;
                case 2653:
                    if (responseCode.equals("")) {
                        index = 63;
                    }
                    break;
                case 2654:
                    if (responseCode.equals("")) {
                        index = 64;
                    }
                    break;
                case 2655:
                    if (responseCode.equals("")) {
                        index = 65;
                    }
                    break;
                // Any hash code without a label lands here and keeps index at -1. That is the
                // value the second switch sends to its default.
                default:
                    break;
            }
            // Each index from 0 to 65 that the first switch can set has its own case here, and -1
            // goes to the default. The two switches must be changed together: an index added above
            // without a case here would also fall to the default.
            switch (index) {
                case 0:
                    // Worked case: with index 0 the result is responseCode, then a colon, then
                    // this slot's text. Several slots share the same suffix literal, so two codes
                    // can differ in the result only by the code in front.
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 1:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 2:
                    wrongCode = responseCode + ":\ufffd\u033b\ufffd\u03b4\ufffd\u01fc\ufffd";
                    break;
                case 3:
                    // An empty suffix makes the result equal to responseCode. Slots written this
                    // way return the same text as an unmatched code.
                    wrongCode = responseCode + "";
                    break;
                case 4:
                    wrongCode = responseCode + "";
                    break;
                case 5:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 6:
                    wrongCode = responseCode + "";
                    break;
                case 7:
                    wrongCode = responseCode + "";
                    break;
                case 8:
                    // Each non-empty suffix starts with a colon, so the code and its text stay
                    // apart in the result. The suffixes differ between slots, so moving an index
                    // moves the text that goes with it.
                    wrongCode = responseCode + ":\ufffd\ufffd\u0427\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 9:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\ufffd\u0427";
                    break;
                case 10:
                    wrongCode = responseCode + "";
                    break;
                case 11:
                    wrongCode = responseCode + "";
                    break;
                case 12:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 13:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 14:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 15:
                    wrongCode = responseCode + "";
                    break;
                case 16:
                    wrongCode = responseCode + "";
                    break;
                case 17:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 18:
                    wrongCode = responseCode + "";
                    break;
                case 19:
                    wrongCode = responseCode + "";
                    break;
                case 20:
                    wrongCode = responseCode + "";
                    break;
                case 21:
                    wrongCode = responseCode + "";
                    break;
                case 22:
                    wrongCode = responseCode + "";
                    break;
                case 23:
                    wrongCode = responseCode + "";
                    break;
                case 24:
                    wrongCode = responseCode + "";
                    break;
                case 25:
                    wrongCode = responseCode + "";
                    break;
                case 26:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 27:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 28:
                    wrongCode = responseCode + "";
                    break;
                case 29:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 30:
                    wrongCode = responseCode + "";
                    break;
                case 31:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 32:
                    wrongCode = responseCode + "";
                    break;
                case 33:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 34:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 35:
                    wrongCode = responseCode + "";
                    break;
                case 36:
                    wrongCode = responseCode + "";
                    break;
                case 37:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 38:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 39:
                    wrongCode = responseCode + "";
                    break;
                case 40:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 41:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 42:
                    // Suffixes are fixed literals chosen only by index. Nothing from the fee
                    // setting or other call state enters them, so the same code always gives the
                    // same string.
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\u05fd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 43:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 44:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 45:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 46:
                    wrongCode = responseCode + "";
                    break;
                case 47:
                    wrongCode = responseCode + "";
                    break;
                case 48:
                    wrongCode = responseCode + "";
                    break;
                case 49:
                    // The same suffix literal is used again at index 60. Changing the text for one
                    // of these slots leaves the other one unchanged.
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\u05f3\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 50:
                    wrongCode = responseCode + "";
                    break;
                case 51:
                    wrongCode = responseCode + "";
                    break;
                case 52:
                    wrongCode = responseCode + "";
                    break;
                case 53:
                    wrongCode = responseCode + "";
                    break;
                case 54:
                    wrongCode = responseCode + "";
                    break;
                case 55:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 56:
                    wrongCode = responseCode + "";
                    break;
                case 57:
                    wrongCode = responseCode + "";
                    break;
                case 58:
                    wrongCode = responseCode + "";
                    break;
                case 59:
                    wrongCode = responseCode + "";
                    break;
                case 60:
                    wrongCode = responseCode + ":\ufffd\ufffd\ufffd\u05f3\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 61:
                    wrongCode = responseCode + "";
                    break;
                case 62:
                    wrongCode = responseCode + "";
                    break;
                case 63:
                    wrongCode = responseCode + "";
                    break;
                case 64:
                    // The literal here also contains plain characters after the colon, but it is
                    // still concatenated as a fixed suffix like the others.
                    wrongCode = responseCode + ":\ufffd\u02ff\ufffd\u03b4\ufffd\ufffd\ufffd\ufffdT+1\ufffd\ufffd\ufffd\ufffd";
                    break;
                case 65:
                    wrongCode = responseCode + "";
                    break;
                // Reached only when index is still -1. Joining an empty literal with responseCode
                // gives a string equal to the code, so an unknown code comes back without a
                // suffix.
                default:
                    wrongCode = "" + responseCode;
                    break;
            }
        } else {
            // Taken when the Utils.isNotEmpty check fails. This branch never calls hashCode(), so
            // a code rejected by that check never reaches the lookup.
            wrongCode = "";
        }
        // The single return covers all paths. Callers get a String built either from the code
        // itself or from the literal set in the else branch.
        return wrongCode;
    }
}
