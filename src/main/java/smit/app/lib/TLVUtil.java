/*
 * Parses a hex string of TLV records into a list and joins such a list back into one hex string.
 * The length field is kept exactly as read, so re-encoding rebuilds the original text.
 */
package smit.app.lib;

import java.util.ArrayList;
import java.util.List;

public class TLVUtil {

	/**
	 * Example: in "9F0206000000001000" the first byte 0x9F has low bits 31, so the tag is "9F02",
	 * and length 06 then takes 12 hex characters. Short or non-hex input is rethrown as a
	 * RuntimeException, and an empty string yields an empty list.
	 */
	public static List<TLV> decodingTLV(String field) {
		int position = 0;
		int lgh = -1;
		int tempLgh = -1;
		if (field == null || (field.length() % 2) != 0) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		List<TLV> tlv = new ArrayList<TLV>();
		try {
			while (position < field.length()) {
				String tag = field.substring(position, position += 2);
				int tagInt = Integer.parseInt(tag, 16);
				// two-byte tag when the low five bits of the first byte are all set
				if ((tagInt & 31) == 31)
				{
					tag = tag + field.substring(position, position += 2);
				}

				String lgh_ = field.substring(position, position += 2);
				lgh = Integer.parseInt(lgh_, 16);

				// long form: the low bits give the number of following length bytes
				if (lgh > 0x80)
				{
					// For example, 0x82 means two more length bytes follow, and lgh becomes their
					// value.
					tempLgh = lgh - 0x80;
					lgh_ = lgh_ + field.substring(position, position += tempLgh * 2);
					lgh = Integer.parseInt(lgh_.substring(2), 16);
				}

				String value = field.substring(position, position += lgh * 2);
				tlv.add(new TLV(tag, lgh_, value));

			}
		} catch (NumberFormatException e) {
			throw new RuntimeException("Error parsing number", e);
		} catch (IndexOutOfBoundsException e) {
			throw new RuntimeException("Error processing field", e);
		}
		return tlv;
	}

	/**
	 * Joins tag, length and value as stored, without checking that the length matches the value.
	 */
	public static String encodingTLV(List<TLV> list) {
		String newTlvStr = "";
		for (int i = 0; i < list.size(); i++) {
			TLV tlv = list.get(i);
			String tempTLV = tlv.getTag() + tlv.getLength() + tlv.getValue();
			newTlvStr += tempTLV;
		}
		return newTlvStr;
	}
}
