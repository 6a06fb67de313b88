/*
 * Formats money amounts for display, using settings from the "store_values" preferences and
 * currency data from the Database. The constructor reads the two visibility flags once. When
 * either flag is set, it loads the symbol and ISO code of the account marked selected=1. Both
 * format methods build a DecimalFormat pattern from the decimal-count, separator-style and gravity
 * preferences, pass the value through cleanMinus so amounts that round to zero lose their minus
 * sign, and then place the ISO code. Empty instance values fall back to a stored symbol preference
 * or the database's default ISO code.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import mic.app.gastosdiarios.files.Database;

public class Currency {
	private String isoCode = "";
	private String symbol = "";
	private final Database database;
	private final SharedPreferences preferences;
	private final boolean isVisibleSymbol;
	private final boolean isVisibleIsoCode;
	private final static int GRAVITY_LEFT = 0;
	private final static int GRAVITY_RIGHT = 1;

	public Currency(Context context) {
		database = new Database(context);
		this.preferences = context.getSharedPreferences("store_values",
				Context.MODE_PRIVATE);
		// The flags are final and read only here, so later preference changes reach only new
		// instances.
		isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
		isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
		// Update the iso_code and symbol of the active account (if allowed).
		if (isVisibleIsoCode || isVisibleSymbol) {
			Cursor cursor = database.getCursorWhere("table_accounts", "*",
					"selected=1", "");
			// Only the first selected account is used; with none, isoCode and symbol stay empty
			// and the getters fall back.
			if (cursor.moveToFirst()) {
				String account = database.getString(cursor, "account");
				symbol = database.getSymbolFromAccount(account);
				isoCode = database.getISOCodeFromAccount(account);
				Log.i("CURRENCY_FORMAT", isoCode + " " + symbol);
			}
			cursor.close();
		}
	}

	private String getDecimals(int decimalsNumber) {
		StringBuilder cents = new StringBuilder();
		for (int i = 0; i <= decimalsNumber; i++) {
			cents.append("0");
		}
		// With zero decimals, "00" avoids a pattern ending in a bare dot, which would make
		// DecimalFormat always print the separator.
		if (decimalsNumber == 0) { // Prevents this "#,##0."
			cents = new StringBuilder("00");
		}
		return cents.toString();
	}

	private String getSymbol() {
		if (this.symbol == null || this.symbol.isEmpty()) {
			return preferences.getString("currency_symbol", "");
		} else {
			return this.symbol;
		}
	}

	/**
	 * With two decimals, -0.001 rounds to "-0", which parses as zero, so 0.0 is returned. A value
	 * that does not round to zero comes back unrounded.
	 */
	public double cleanMinus(double value) {
		try {
			String rounded = roundDouble(value);
			double val = Double.parseDouble(rounded);
			if (val == 0) {
				return Double.parseDouble(rounded.replace("-", ""));
			} else {
				return value;
			}
		} catch (NumberFormatException e) {
			Log.e("ERROR", "error: " + e.getMessage());
			return value;
		}
	}

	public String format(double value) {
		// The defaults are two decimals, comma grouping with a dot decimal, and left placement.
		int decimalsNumber = preferences.getInt("decimals_number", 2);
		int currencyFormat = preferences.getInt("currency_format", 0);
		int currencyGravity = preferences.getInt("currency_gravity", 0);
		String currencySymbol = getSymbol();
		String currencyIsoCode = getIsoCode();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		char groupSeparator = ',';
		char decimalSeparator = '.';
		// Only style 1 swaps separators, so 1234.5 prints as "1.234,50" instead of "1,234.50".
		if (currencyFormat == 1) {
			groupSeparator = '.';
			decimalSeparator = ',';
		}

		String decimalFormat = "#,##0." + getDecimals(decimalsNumber);
		// The ¤ placeholder is replaced by the symbol set on otherSymbols. Without the flag, no
		// symbol appears.
		if (isVisibleSymbol) {
			otherSymbols.setCurrencySymbol(currencySymbol);
			if (currencyGravity == GRAVITY_LEFT) {
				// Position to the left.
				decimalFormat = "¤ #,##0." + getDecimals(decimalsNumber);
			} else {
				// Position to the right.
				decimalFormat = "#,##0." + getDecimals(decimalsNumber) + " ¤";
			}
		}
		otherSymbols.setGroupingSeparator(groupSeparator);
		otherSymbols.setDecimalSeparator(decimalSeparator);
		otherSymbols.setMonetaryDecimalSeparator(decimalSeparator);
		DecimalFormat currencyFormatter = new DecimalFormat(decimalFormat,
				otherSymbols);
		currencyFormatter.setMaximumFractionDigits(decimalsNumber);
		double newVal = cleanMinus(value);
		String formatted = currencyFormatter.format(newVal);
		// The ISO code follows the same gravity as the symbol. With both flags set and left
		// gravity, the result looks like "USD $ 1,234.50".
		if (isVisibleIsoCode) {
			if (currencyGravity == GRAVITY_RIGHT) {
				formatted = currencyFormatter.format(newVal) + " " + currencyIsoCode;
			} else {
				formatted = currencyIsoCode + " "
						+ currencyFormatter.format(newVal);
			}
		}
		return formatted;
	}

	public String getIsoCode() {
		if (this.isoCode == null || this.isoCode.isEmpty()) {
			return database.getISOCode();
		}
		return this.isoCode;
	}

	public boolean isCurrencyHidden() {
		// Check if the currency is hidden or not.
		return !isVisibleIsoCode && !isVisibleSymbol;
	}

	/**
	 * Decimal counts outside 0 to 6 fall back to two places. The fixed "." separator lets
	 * cleanMinus parse the result with Double.parseDouble.
	 */
	public String roundDouble(double number) {
		String format = "#.##";
		int decimalsNumber = preferences.getInt("decimals_number", 2);
		switch (decimalsNumber) {
		case 0:
			format = "#";
			break;
		case 1:
			format = "#.#";
			break;
		case 2:
			format = "#.##";
			break;
		case 3:
			format = "#.###";
			break;
		case 4:
			format = "#.####";
			break;
		case 5:
			format = "#.#####";
			break;
		case 6:
			format = "#.######";
			break;
		}
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.'); // Always dot for corretly
		// parsing.
		DecimalFormat decimalFormat = new DecimalFormat(format, otherSymbols);
		// DecimalFormat rounds half-even by default, and "#" digits drop trailing zeros, so 1.50
		// becomes "1.5".
		return decimalFormat.format(number);
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
		// The symbol is replaced by the database's symbol for this code, overriding the one loaded
		// from the account.
		setSymbol(database.getSymbolFromIsoCode(isoCode));
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Uses the given code and symbol instead of the instance ones. The ISO code is always
	 * attached, whatever the ISO-code flag says, while the symbol still depends on
	 * isVisibleSymbol.
	 */
	public String format(double number, String isoCode, String symbol) {
		int decimalsNumber = preferences.getInt("decimals_number", 2);
		int currencyFormat = preferences.getInt("currency_format", 0);
		int currencyGravity = preferences.getInt("currency_gravity", 0);
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		char groupSeparator = ',';
		char decimalSeparator = '.';
		if (currencyFormat == 1) {
			groupSeparator = '.';
			decimalSeparator = ',';
		}

		String decimalFormat = "#,##0." + getDecimals(decimalsNumber);
		if (isVisibleSymbol) {
			otherSymbols.setCurrencySymbol(symbol);
			if (currencyGravity == GRAVITY_LEFT) {
				// Position to the left.
				decimalFormat = "¤ #,##0." + getDecimals(decimalsNumber);
			} else {
				// Position to the right.
				decimalFormat = "#,##0." + getDecimals(decimalsNumber) + " ¤";
			}
		}
		otherSymbols.setGroupingSeparator(groupSeparator);
		otherSymbols.setDecimalSeparator(decimalSeparator);
		otherSymbols.setMonetaryDecimalSeparator(decimalSeparator);
		DecimalFormat currencyFormatter = new DecimalFormat(decimalFormat,
				otherSymbols);
		currencyFormatter.setMaximumFractionDigits(decimalsNumber);
		double newVal = cleanMinus(number);
		if (currencyGravity == GRAVITY_RIGHT) {
			return currencyFormatter.format(newVal) + " " + isoCode;
		} else {
			return isoCode + " " + currencyFormatter.format(newVal);
		}
	}

}
