package com.cyvilin.minerva;

/** This exception is thrown by the API, whenever Java and the Minerva have to exchange
 * data.
 * @see java.lang.Exception
 */
public class MinervaException extends Exception
{
  String _error;
  String _domain;
  String _type;
  /**
   * Defaults to 0 unless a constructor or setCulprit sets it.
   */
  int _culprit;

  /** Constructs the java String representation of the error structure.
   */
  public String toString()
  {
    // The type is shown only when a domain is present. Example: ("e","d","t") prints "e(d, t)",
    // and a null error prints "error".
    if ( _error != null )
      if ( _domain != null )
	if ( _type != null )
	  return _error + "(" + _domain + ", " + _type + ")";
	else
	  return _error + "(" + _domain + ")";
      else
	return _error;
    else
      return "error";
  }
  /** Constructs a MinervaException with the first argument being any
   * {@linkplain java.lang.String String} as an error description string.
   */
  public MinervaException(String error)
  {
    // getMessage returns the error string, while toString gives the structured form.
    super(error);
    _error = error;
    _domain = null;
    _type = null;
    _culprit = 0;
  }
  /** Constructs a MinervaException with the arguments specifying the error description string,
   * the domain of the error.
   */
  public MinervaException(String error, String domain)
  {
    super(error);
    _error = error;
    _domain = domain;
    _type = null;
    _culprit = 0;
  }
  /** Constructs a MinervaException with an error, a domain and a culprit.
   * @param error The java string which describes this error. It is also the exception message.
   * @param domain The domain of the error.
   * @param culprit The culprit of the error.
   */
  public MinervaException(String error, String domain, int culprit)
  {
    super(error);
    _error = error;
    _domain = domain;
    _type = null;
    _culprit = culprit;
  }

  public MinervaException(String error, String domain, String type)
  {
    super(error);
    _error = error;
    _domain = domain;
    _type = type;
    _culprit = 0;
  }

  /** Constructs a MinervaException with an error, a domain, a type and a culprit.
   * @param error The java string which describes this error. It is also the exception message.
   * @param domain The domain of the error.
   * @param type The type of the error.
   * @param culprit The culprit of the error.
   */
  public MinervaException(String error, String domain, String type, int culprit)
  {
    super(error);
    _error = error;
    _domain = domain;
    _type = type;
    _culprit = culprit;
  }

  /** Sets the culprit of the error.
   * @param culprit the index of the term
   */
  public void setCulprit(int culprit)
  {
     _culprit = culprit;
  }
}
