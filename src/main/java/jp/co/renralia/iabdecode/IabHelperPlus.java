package jp.co.renralia.iabdecode;

/**
 * Helper class for In-app Billing.
 *
 */
public class IabHelperPlus {

	/** 
	 * Decoding.
	 * @param str Character string for decoding.
	 * @return Character string after decoding.
	 */
	public static String decode(String str) {
		char[] move = str.toCharArray();
		char[] ans = new char[move.length];
		for(int i = 0; i < move.length; i++) {
			char ch = move[i];

			// Only printable non-space ASCII (33 to 126) is rotated; applying the method twice
			// restores input. Example: 'A' (65) gives (32+47)%94+33 = 112, 'p'.
			if (' ' < ch && ch < 127) {
				// Rotate printable ASCII by 47 positions
				ans[i] = (char)((ch - 33 + 31 + 16)%94 + 33);
				// Keep the original character when the result would be one of these
				switch (ans[i]) {
				case '\\': 
				case '\'': 
				case '"': 
				case '<': 
				case '>': 
				case '&': 
				case '%': 
				case '_': 
				case '@': 
					ans[i] = (char)ch;
					break;
				}
			} else {
				ans[i] = (char)ch;
			}
		}
		return String.valueOf(ans);
	}

}
