/*
 * Holds a language, country and variant code, converting the language to lower case and the others
 * to upper case on construction. Equality compares toString forms, and hashCode XORs the three
 * codes. The default locale is created lazily as en_US and handed out as a copy. The display and
 * ISO3 methods look up the java.text.resources.LocaleElements bundle through
 * ResourceBundle.getBundle.
 */
package java.util;

public final class Locale implements Cloneable {
	private String language;
	private String country;
	private String variant;
	/**
	 * Null until getDefault first runs or setDefault is called.
	 */
	private static Locale defaultLocale = null;
	
    /**
     * Bundle cached by the ISO3 getters after their first lookup.
     */
    transient ResourceBundle resourcebundle = null;

	public Locale(String language, String country) {
		this(language, country, "");
	}

	/**
	 * Null arguments throw NullPointerException from the case conversions.
	 */
	public Locale(String language, String country, String variant) {
		this.language = language.toLowerCase();
		this.country = country.toUpperCase();
		this.variant = variant.toUpperCase();
	}
	
	public Object clone() {
		return new Locale(language, country, variant);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Locale)) {
			return false;
		}
		// Because case is normalized first, new Locale("EN", "us") equals new Locale("en", "US"),
		// since both print as en_US.
		return toString().equals(((Locale) o).toString());
	}

	public String getCountry() {
		return country;
	}

	public static Locale getDefault() {
		if (defaultLocale == null) {
			defaultLocale = new Locale("en", "US");
		}
		// Returns a copy; the stored default is replaced only through setDefault.
		return (Locale) defaultLocale.clone();
	}

	public final String getDisplayCountry() {
		return country;
	}

	public String getDisplayCountry(Locale inLocale) {
		return country;
	}

	public final String getDisplayLanguage() {
		return language;
	}

	public String getDisplayLanguage(Locale inLocale) {
		return language;
	}

	public final String getDisplayName() {
		return getDisplayName(getDefault());
	}

	public String getDisplayName(Locale locale) {
		String ls = language;
		String cs = country;
		String vs = variant;
		// Builds a three-bit mask from this locale: 4 for a language, 2 for a country and 1 for a
		// variant. For en, US and no variant the mask is 6, giving "en (US)".
		int flag = (ls.length() > 0 ? 4 : 0);
		flag |= (cs.length() > 0 ? 2 : 0);
		flag |= (vs.length() > 0 ? 1 : 0);
		switch (flag) {
			case 0:
			default:
				return "";
			case 7:
				return ls + " ("+cs + "," + vs + ")";
			case 6:
				return ls + " (" + cs + ")";
			case 5:
				return ls + " (" + vs + ")";
			case 4:
				return ls;
			case 3:
				return cs + " (" + vs + ")";
			case 2:
				return cs;
			case 1:
				return vs;
		}
	}

	public final String getDisplayVariant() {
		return getDisplayVariant(getDefault());
	}

	public String getDisplayVariant(Locale locale) {
		if (variant.length() == 0) {
			return "";
		}
		ResourceBundle resourcebundle = getResourceBundle(locale);
		// A variant such as "A_B" is split on underscores. Each part is looked up as "%%A", falls
		// back to itself if missing, and the results are joined with commas.
		StringTokenizer stringtokenizer = new StringTokenizer(variant, "_");
		String s[] = new String[stringtokenizer.countTokens()];
		for (int i = 0; i < s.length; i++) {
			String s2 = stringtokenizer.nextToken();
			try {
				s[i] = (String) resourcebundle.getObject("%%" + s2);
			}
			catch (MissingResourceException missingresourceexception) {
				s[i] = s2;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < s.length; j++) {
			sb.append(s[j]);
			if (j + 1 != s.length) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

	public String getISO3Country() throws MissingResourceException {
		if (country.length() == 0) {
			return "";
		}
		if (resourcebundle == null) {
			resourcebundle = getResourceBundle(this);
		}
		// LocaleString is expected to start with language_country, the same form toString builds;
		// for "en_US", substring(3, 5) gives "US". A mismatch is reported as the bundle not being
		// installed.
		String s = resourcebundle.getString("LocaleString").substring(3, 5);
		if (!country.equals(s)) {
			throw new MissingResourceException("Requested resource bundle not installed", "LocaleElements", "LocaleString");
		}
		return resourcebundle.getString("ShortCountry");
	}

	public String getISO3Language() throws MissingResourceException {
		if (language.length() == 0) {
			return "";
		}
		if (resourcebundle == null) {
			resourcebundle = getResourceBundle(this);
		}
		// Characters 0 and 1 hold the language, for example "en".
		String s = resourcebundle.getString("LocaleString").substring(0, 2);
		if (!language.equals(s)) {
			throw new MissingResourceException("Requested resource bundle not installed", "LocaleElements", "LocaleString");
		}
		return resourcebundle.getString("ShortLanguage");
	}

	public String getLanguage() {
		return language;
	}

	private ResourceBundle getResourceBundle(Locale locale) {
		return ResourceBundle.getBundle("java.text.resources.LocaleElements", locale);
	}

	public String getVariant() {
		return variant;
	}

	public synchronized int hashCode() {
		return language.hashCode() ^ (country.hashCode() ^ variant.hashCode());
	}

	/**
	 * Stores the locale as given; later getDefault calls return copies of it.
	 */
	public static synchronized void setDefault(Locale locale) {
		defaultLocale = locale;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder(language);
		if (country.length() != 0) {
			sb.append('_');
			sb.append(country);
			if (variant.length() != 0) {
				sb.append('_');
				sb.append(variant);
			}
		}
		return sb.toString();
	}
}
