package com.belrevik.android.vcard;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <P>
 * vCard parser used to read vCards. Can only parse correctly 
 * formatted vCards that contain no errors.
 * </P>
 */
public final class VCardParser {

	private static String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Group 1 is everything before the first colon on a line, group 2 the rest. A line needs a
	 * trailing \n to match, and folded lines are not joined.
	 */
	private static Pattern PROPERTY_PATTERN = Pattern.compile("([^:\\n]*):([^\\n]+)\\n");
	/**
	 * DOTALL lets the name part span lines up to the first colon after PHOTO.
	 */
	private static Pattern PHOTO_PATTERN = Pattern.compile("(PHOTO[^:]*)(:)", Pattern.DOTALL);


	private VCardParser() {}


	/**
	 * Parses the text into a vCard object.
	 */
	public static VCard parse(String text) throws VCardException {
		// make vCard line separators native line separators
		if (LINE_SEPARATOR != "\r\n") text = text.replaceAll("\r\n", LINE_SEPARATOR) ;
		if (LINE_SEPARATOR != "\r") text = text.replaceAll("\r", LINE_SEPARATOR) ;
		if (LINE_SEPARATOR != "\n") text = text.replaceAll("\n", LINE_SEPARATOR) ;

		final VCard result = new VCard();
		Matcher pm, cm ;
		VCardProperty property ;
		String propName, propValue ;

		// parse text a line at a time
		pm = PROPERTY_PATTERN.matcher(text);
		for (; pm.find(); ) {
			// get a property and it's unparsed value
			propName = pm.group(1) ;
			propValue = pm.group(2);

			// forget properties that should only exist once
			if (propName.equalsIgnoreCase("BEGIN")) continue;
			if (propName.equalsIgnoreCase("VERSION")) continue;
			if (propName.equalsIgnoreCase("END")) continue;
			// photos are taken whole by the second pass; a first-line copy would shadow them
			if (propName.startsWith("PHOTO")) continue;

			// add property to vCard (adds to parent)
			property = VCardParser.parseProperty(propName);
			// The value is stored still escaped; callers use VCard.unescape or VCard.splitValues.
			property.setValue(propValue);
			result.addProperty(property);
		}

		// for photos, cut out the encoded image
		// directly from the raw text
		cm = PHOTO_PATTERN.matcher(text);
		// This pass takes the photo value from the raw text, where it may span several lines.
		for (int i = 0; cm.find(i); ) {
			propName = cm.group(1);
			propValue = text.substring(cm.end());
			// The next search starts after this photo's name.
			i = cm.end();
			int n;
			// Walks back from the next colon to just before the line break that starts its line.
			// For "AAA\nBBB\nEMAIL:x\n" the colon is at 13, n stops at 6, the search below finds
			// EMAIL at 8, and the value is "AAA\nBBB\n". With no later colon, n becomes 0.
			for (n = propValue.indexOf(':'); n > 0; n--) {
				if (propValue.charAt(n + 1) == '\n') break;
			}
			if (n == -1) n = 0;
			pm = PROPERTY_PATTERN.matcher(propValue);
			if (pm.find(n)) propValue = propValue.substring(0, pm.start());

			// add property to vCard
			property = VCardParser.parseProperty(propName);
			property.setValue(propValue);
			result.addProperty(property);
		}

		return result ;
	}


	/**
	 * Parses the text to create a VCardProperty
	 * object with proper name and any params.
	 */
	private static VCardProperty parseProperty(String spec) {
		// "TEL;TYPE=WORK;PREF" gives name TEL with TYPE={WORK} and ""={PREF}. Nothing is trimmed
		// or case-folded.
		final int n = spec.indexOf(';');
		if (n != -1) {
			VCardProperty result;
			final String params = spec.substring(n + 1);
			spec = spec.substring(0, n);
			result = new VCardProperty(spec);
			// StringTokenizer skips empty tokens, so ";;" adds no param.
			for (StringTokenizer st = new StringTokenizer(params, ";"); st.hasMoreTokens(); ) {
				spec = st.nextToken();
				final int eq = spec.indexOf('=');
				if (eq == -1) result.addParam("", spec);
				else {
					// Splits on the first '=' only, so "X=a=b" gives X -> "a=b".
					result.addParam(spec.substring(0, eq), spec.substring(eq + 1));
				}
			}
			return result ;
		} 
		else return new VCardProperty(spec);
	}
}
