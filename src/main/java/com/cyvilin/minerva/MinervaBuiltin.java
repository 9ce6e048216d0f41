package com.cyvilin.minerva;

/** This builtin interface extends the builtin interface of the Minerva system by methods
 * which read the arguments of a builtin call and build assignment goals.
 */
public abstract class MinervaBuiltin extends MrvaSysBip
{
  /** Returns the character denoted by the argument at the given index.
   * @param index the index of the argument.
   * @return a char.
   * @exception MinervaException
   * @see MrvaSysBip
   */
  public char getChar(int index) throws MinervaException
  {
    return registry.toChar(registry.derefCell(index), false);
  }
  /** Finds out whether the argument at the given index is a variable.
   * @param index the index of the argument.
   * @return true if the argument at this index is an unbound variable.
   * @see #getChar(int)
   */
  public boolean isVar(int index)
  {
    return registry.isVar(registry.derefCell(index));
  }
  /** Builds an assignment of a Java object.
   * @param index the index of the assignment.
   * @param o the <tt>java.lang.Object</tt> to be assigned.
   * @return the assignment goal.
   * @see MrvaSysBip
   */
  public Literal assignObject(int index, Object o)
  {
    // Every assign method passes the cell at index-1, the encoded value and the cell at index to
    // makeGoal, in that order.
    return registry.makeGoal(registry.derefCell(index-1), registry.encodeGeneric(o), registry.derefCell(index));
  }
  /** Returns the string denoted by the argument at the given index.
   * @see MrvaSysBip
   */
  public String getString(int index) throws MinervaException
  {
    return registry.getAtomName(registry.derefCell(index));
  }
  /** Raises a type error for the argument at the given index.
   * @param index the index of the offending argument.
   * @param type the expected type.
   * @exception MinervaException
   * @see MrvaSysBip
   */
  public void typeError(String type, int index) throws MinervaException
  {
    registry.throwTypeError(type, registry.derefCell(index));
  }
  /** Builds the <tt>true/0</tt> goal instance.
   * @param index the index of the assignment.
   * @return the true goal.
   * @see MrvaSysBip
   */
  public Literal trueGoal(int index)
  {
    return registry.makeTrueGoal(registry.derefCell(index));
  }
  /** Calls the given goal. If the goal is a structure whose first argument is still a
   * variable, that variable is first bound to <tt>intr_source</tt>, which is wrapped in a
   * <tt>MinervaObject</tt> unless it already is a <tt>MinervaTerm</tt>.
   * @param structSet the goal to call.
   * @param intr_source the value for the first argument of the goal.
   * @see <a href="MinervaTerm.html#setValue(com.cyvilin.minerva.MinervaTerm)">MinervaTerm</a>
   * @see MrvaSysBip
   */
  public void callback(MinervaTerm structSet, Object intr_source) throws MinervaException
  {
    if ( structSet instanceof MinervaStruct )
    {
      MinervaStruct struct = (MinervaStruct)structSet;
      // If the first argument is still a variable (type 0), it is bound first. resolve then yields
      // a goal carrying that binding in place of the variable. Other goals are called as given.
      if ( struct.getArg(0).typeOf() == MinervaTerm.VARIABLE )
      {
	if ( intr_source instanceof MinervaTerm )
          struct.getArg(0).setValue((MinervaTerm)intr_source);
	else
	  struct.getArg(0).setValue(new MinervaObject(intr_source));
        structSet = structSet.resolve();
      }
    }
    registry.callForeign(registry.callFunctor, new MinervaTerm[]{ structSet });
  }
  /** Transforms the argument at the given index into a MinervaTerm.
   * @param index the index of the requested argument.
   * @return the term, or null for the null cell.
   * @see MrvaSysBip
   */
  public MinervaTerm freezeTerm(int index) throws MinervaException
  {
    int i = registry.derefCell(index);
    // The null cell yields null before the type check. Atoms and compounds are turned into terms,
    // and anything else raises a "compound" type error.
    if ( i == registry.nullCode )
      return null;
    if ( !TermMachine.isAtomTag(i) && !registry.isCompound(i) )
      registry.throwTypeError("compound", i);
    return registry.termAt(i);
  }
  /** Returns the boolean denoted by the argument at the given index.
   * @return the boolean value.
   * @see MrvaSysBip
   */
  public boolean getBoolean(int index) throws MinervaException
  {
    return registry.toBoolean(registry.derefCell(index));
  }
  /** Returns the dereferenced cell of the argument at the given index.
   * @see MrvaSysBip
   */
  public int getTerm(int index)
  {
    return registry.derefCell(index);
  }
  /** Builds a simple assignment of a char instance (on the Java-side) to a Prolog term.
   * @param index the index of the assignment.
   * @param value the Java char instance to assign.
   * @return a Literal (<tt>=/2</tt>) instance.
   * @see MrvaSysBip
   */
  public Literal assignChar(int index, char value)
  {
    int value_code = registry.encodeChar(value, false);
    return registry.makeGoal(registry.derefCell(index-1), value_code, registry.derefCell(index));
  }
  /** Builds a simple assignment of a double instance (on the Java-side) to a Prolog term.
   * @param index the index of the assignment.
   * @param value the Java double instance to assign.
   * @return a Literal (<tt>=/2</tt>) instance.
   * @see MrvaSysBip
   */
  public Literal assignDouble(int index, double value)
  {
    int value_code = registry.fromDouble(value);
    return registry.makeGoal(registry.derefCell(index-1), value_code, registry.derefCell(index));
  }
  /** Creates the builtin interface.
   * @param args the descriptions of the builtins.
   * @see MrvaSysBip
   */
  public MinervaBuiltin(MrvaBipDescr[] args)
  {
    super(args);
  }
  /** Builds a simple assignment of a long instance (on the Java-side) to a Prolog integer.
   * @param index the index of the assignment.
   * @param value the Java long instance to assign.
   * @return a Literal (<tt>=/2</tt>) instance.
   * @see MrvaSysBip
   */
  public Literal assignInteger(int index, long value)
  {
    int value_code = registry.fromLong(value);
    return registry.makeGoal(registry.derefCell(index-1), value_code, registry.derefCell(index));
  }
  /** Builds the true goal for <tt>true</tt> and the fail goal for <tt>false</tt>.
   * @param index the index of the assignment.
   * @param value the Java boolean instance.
   * @return a Literal instance.
   * @see MrvaSysBip
   */
  public Literal assignBoolean(int index, boolean value)
  {
    // A false value gives the fail goal without reading any cell.
    return value ? registry.makeTrueGoal(registry.derefCell(index)) : registry.getFailGoal();
  }
  /** Returns the long instance expressed by a Prolog integer.
   * @param index the index of the argument.
   * @return a long value.
   * @see MrvaSysBip
   */
  public long getInteger(int index) throws MinervaException
  {
    return registry.toLongChecked(registry.derefCell(index));
  }
  /** Returns the Object value.
   * @param index the index of the argument.
   * @return a java.lang.Object.
   * @see MrvaSysBip
   */
  public Object getObject(int index) throws MinervaException
  {
    return registry.toObject(registry.derefCell(index));
  }
  /** Builds a simple assignment of a string (on the Java-side) to a Prolog atom.
   * @param index the index of the assignment.
   * @param value the Java string to assign.
   * @return a Literal (<tt>=/2</tt>) instance.
   * @see MrvaSysBip
   */
  public Literal assignString(int index, String value)
  {
    return registry.makeGoal(registry.derefCell(index-1), registry.encodeAtom(value), registry.derefCell(index));
  }
  /** Returns the Object value of the given class.
   * @param index the index of the argument.
   * @param argClass the class of the object
   * @return a Java Object which should be cast to argClass.
   * @see MrvaSysBip
   */
  public Object getObject(int index, Class argClass) throws MinervaException
  {
    return registry.toObjectOfClass(registry.derefCell(index), argClass);
  }
  /** Returns the double instance expressed by a Prolog number.
   * @param index the index of the argument.
   * @return a double value.
   * @see MrvaSysBip
   */
  public double getDouble(int index) throws MinervaException
  {
    return registry.toDoubleChecked(registry.derefCell(index));
  }
}
