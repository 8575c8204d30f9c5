package it.drasator.hitstars.Connection;

public class Formatter {
	
	/***
	 * 
	 * @param withoutEndingZeros = when true it removes endings like .00 or ,00 leaving only the integer
	 */
	public static String formatAmount(double amount, boolean withoutEndingZeros){
		// Uses the default locale, so 5 becomes "5.00" or "5,00"; both separators are handled
		// below.
		String s = String.format("%.2f", amount);
		
		if (withoutEndingZeros){
			s = removeDecimalEndingZeros(s);  
		}
		
		return s;
	}
	
	public static String removeDecimalEndingZeros(String value){
		String resp = value;
		
		if (value != null){
			String s = value;
			s = s.trim();
			// Only whole values are stripped: "12.00" becomes "12", while "12.50" and "-3.00" stay
			// as they are.
			if (s.matches("^\\d+[,.][0]{1,2}$")){
				s = s.replaceAll( "[,.][0]{1,2}$", "");
			}
			
			resp = s;
		}		
		
		return resp;
	}
}
