/*
 * Parses a header line such as `form-data; name="f"` into a lower-cased main value, kept in
 * m_value, plus its parameters, stored in the table itself. The constructor takes the text before
 * the first ';' as the value. It then calls extractParameter from just past each ';' until that
 * returns -1.
 */
package com.cyvilin.minerva.servlet;

import java.util.Hashtable;

public class HttpHeader extends Hashtable{
	String m_value;

	public HttpHeader(String arg_line){
		int index = arg_line.indexOf(';');
		if(index >= 0){
			m_value = arg_line.substring(0, index).trim().toLowerCase();
			do{
				index = extractParameter(arg_line, index + 1);
			}while(index >= 0);
		}else{
			m_value = arg_line.trim().toLowerCase();
		}
	}

	public String getValue(){
		return m_value;
	}

	public String getOption(final String arg_key){
		return (String)get(arg_key);
	}

	private int extractParameter(final String arg_line, int arg_start){
		// remove white-space characters from the beginning of the parameter string
		for(; arg_start < arg_line.length() && Character.isWhitespace(arg_line.charAt(arg_start)); arg_start++){
		}
		// extract parameter name
		int index1 = arg_start;
		int index2 = arg_line.indexOf('=', arg_start);
		// A parameter needs a non-empty name before '='; without one, parsing stops and the rest
		// of the line is dropped.
		if(index2 > index1){
			String name = (arg_line.substring(index1, index2)).toLowerCase();
			index1 = index2 + 1; // skip '=' character
			// A ';' inside a quoted value belongs to the value.
			int quote = arg_line.startsWith("\"", index1) ? arg_line.indexOf('"', index1 + 1) : -1;
			// For `"a;b"; x=1` the search starts at the closing quote, so the value is `a;b`.
			index2 = arg_line.indexOf(';', quote > 0 ? quote : index1);
			if(index2 < 0){
				put(name, trimValue(arg_line, index1, arg_line.length()));
				return -1;
			}else{
				put(name, trimValue(arg_line, index1, index2));
				return index2;
			}
		}else{
			return -1;
		}
	}

	/**
	 * Only quotes are removed; the value keeps its case, and spaces inside the quotes stay.
	 */
	private String trimValue(final String arg_line, int arg_start, int arg_end){
		// strip enclosing double quotes from the parameter value
		if(arg_end - arg_start >= 2 && arg_line.charAt(arg_start) == '"' && arg_line.charAt(arg_end - 1) == '"'){
			arg_start++;
			arg_end--;
		}
		return arg_line.substring(arg_start, arg_end);
	}
}
