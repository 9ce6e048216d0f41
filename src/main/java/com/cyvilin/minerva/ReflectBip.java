/*
 * Exposes Java reflection to the interpreter as builtins that look up classes, constructors,
 * methods and fields, build and index arrays, invoke methods and read or write fields. evaluate
 * dispatches on a builtin index: indexes 0 to 13 run the fixed builtins listed in BUILTINS, and
 * higher indexes run handles added at run time by declare_method and declare_field. Each builtin
 * reads its arguments with registry.derefCell(k) and passes its result and the following cell to
 * registry.makeGoal or makeTrueGoal. getDescriptor mirrors evaluate's index split, so handles,
 * declaredDescriptors and nextHandle have to grow together.
 */
package com.cyvilin.minerva;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

class ReflectBip extends MrvaSysBip {
	/**
	 * Class objects used as the expected type in toObjectOfClass checks; all are assigned in the
	 * constructor.
	 */
	private Class classClass;
	private Class constructorClass;
	private Class methodClass;
	private Class fieldClass;
	private Class objectArrayClass;
	private Class classArrayClass;

	// Number of builtins used for definitions.
	private int nextHandle = 0;
	/**
	 * The constructor sets both counters to BUILTINS.length (14); builtinCount then stays fixed
	 * while nextHandle rises by one per declaration.
	 */
	private int builtinCount = 0;
	/**
	 * handles and declaredDescriptors grow in lockstep: element k of both belongs to builtin index
	 * builtinCount + k, the nextHandle value given when it was declared.
	 */
	private Vector handles = new Vector();
	private Vector declaredDescriptors = new Vector();

	/**
	 * Position in this array is the index evaluate switches on, and the number is the count of
	 * argument cells; the cell after the last one, such as cell 2 for get_class, is also passed to
	 * makeGoal.
	 */
	static MrvaBipDescr BUILTINS[] = {
		new MrvaBipDescr("get_class", 2),
		new MrvaBipDescr("create_object", 3),
		new MrvaBipDescr("create_array", 3),
		new MrvaBipDescr("get_method", 4),
		new MrvaBipDescr("invoke_method", 4),
		new MrvaBipDescr("get_constructor", 3),
		new MrvaBipDescr("get_array_class", 2),
		new MrvaBipDescr("declare_method", 2),
		new MrvaBipDescr("array_set", 3),
		new MrvaBipDescr("array_get", 3),
		new MrvaBipDescr("get_field", 3),
		new MrvaBipDescr("field_set", 3),
		new MrvaBipDescr("field_get", 3),
		new MrvaBipDescr("declare_field", 2),
	};

	/**
	 * Arity is the parameter count, plus one for the receiver of an instance method, plus one for
	 * a result unless the return type is void or boolean; for example, instance
	 * String.substring(int, int) gets 2 + 1 + 1 = 4.
	 */
	private Literal declareMethod() throws Exception {
		String name = registry.getAtomName(registry.derefCell(0));
		Object o = registry.toObject(registry.derefCell(1));
		if (o instanceof Method) {
			Method m = (Method)o;
			int n = m.getParameterTypes().length;
			if (! Modifier.isStatic(m.getModifiers())) {
				++n;
			}
			if (m.getReturnType() != Void.TYPE &&
				m.getReturnType() != Boolean.TYPE) {
				++n;
			}
			// Adding the handle, then the descriptor, then emitting with nextHandle++ keeps the
			// new builtin's index equal to builtinCount plus its position in both vectors.
			handles.addElement(new ReflectiveBuiltin(m, n));
			declaredDescriptors.addElement(new MrvaBipDescr(name, n));
			registry.emitCall(name, n, baseIndex, nextHandle++);
		} else if (o instanceof Constructor) {
			Constructor c = (Constructor) o;
			int n = c.getParameterTypes().length + 1;
			handles.addElement(new ConstructorInvoker(c, n));
			declaredDescriptors.addElement(new MrvaBipDescr(name, n));
			registry.emitCall(name, n, baseIndex, nextHandle++);
		} else {
			registry.throwTypeError("Method", registry.derefCell(1));
		}
		// Cell 2 follows the two arguments (name and method or constructor).
		return registry.makeTrueGoal(registry.derefCell(2));
	}

	/**
	 * A static field is declared with arity 1 (the value only), and FieldBinding is told whether
	 * the field is final; an instance field gets arity 2 (object and value) through FieldAccess.
	 */
	private Literal declareField() throws Exception {
		String name = registry.getAtomName(registry.derefCell(0));
		Field f = (Field)registry.toObjectOfClass(registry.derefCell(1), fieldClass);
		int n;
		if (Modifier.isStatic(f.getModifiers())) {
			n = 1;
			handles.addElement(new FieldBinding(f,
				Modifier.isFinal(f.getModifiers())));
		} else {
			n = 2;
			handles.addElement(new FieldAccess(f));
		}
		declaredDescriptors.addElement(new MrvaBipDescr(name, n));
		registry.emitCall(name, n, baseIndex, nextHandle++);
		return registry.makeTrueGoal(registry.derefCell(2));
	}
		
	/**
	 * h is an offset into handles, not a builtin index; evaluate subtracts builtinCount before
	 * calling this.
	 */
	private Literal callHandle(int h) throws Exception {
		return ((LiteralCompiler)handles.elementAt(h)).call(registry);
	}

	/**
	 * Class.getMethod finds only public methods, inherited ones included, whose parameter classes
	 * match the given array exactly; the method object goes into cell 3, and cell 4 follows.
	 */
	private Literal getMethodBip() throws Exception {
		Class c = (Class)registry.toObjectOfClass(registry.derefCell(0), classClass);
		String name = registry.getAtomName(registry.derefCell(1));
		Class args[] = (Class[])registry.toObjectOfClass(registry.derefCell(2),
			classArrayClass);
		return registry.makeGoal(registry.derefCell(3),
			registry.encodeGeneric(c.getMethod(name, args)), registry.derefCell(4));
	}

	/**
	 * Arguments are converted according to the constructor's parameter types; the new object goes
	 * into cell 2 through wrapResult.
	 */
	private Literal newInstance() throws Exception {
		Constructor c = (Constructor)registry.toObjectOfClass(registry.derefCell(0),
			constructorClass);
		Object args[] = registry.toObjectArray(registry.derefCell(1),
			c.getParameterTypes());
		return wrapResult(c.newInstance(args), 3);
	}

	private Literal getFieldBip() throws Exception {
		Class c = (Class)registry.toObjectOfClass(registry.derefCell(0), classClass);
		String name = registry.getAtomName(registry.derefCell(1));
		Field f = c.getField(name);
		return registry.makeGoal(registry.derefCell(2),
			registry.encodeGeneric(f), registry.derefCell(3));
	}

	/**
	 * The receiver is converted to the method's declaring class, and the return value goes into
	 * cell 3 through wrapResult.
	 */
	private Literal invokeMethod() throws Exception {
		Method m = (Method)registry.toObjectOfClass(registry.derefCell(0), methodClass);
		Object o = registry.toObjectOfClass(registry.derefCell(1), m.getDeclaringClass());
		Object args[] = registry.toObjectArray(registry.derefCell(2),
			m.getParameterTypes());
		return wrapResult(m.invoke(o, args), 4);
	}

	ReflectBip() {
		super(BUILTINS);
		nextHandle = builtinCount = BUILTINS.length;
		try {
			classClass = Class.forName("java.lang.Class");
			constructorClass =
				Class.forName("java.lang.reflect.Constructor");
			methodClass = Class.forName("java.lang.reflect.Method");
			fieldClass = Class.forName("java.lang.reflect.Field");
			objectArrayClass = new Object[0].getClass();
			classArrayClass = new Class[0].getClass();
		} catch (Exception e) {
			/*
			 * Exception not thrown if classes are loaded properly
			 */
		}
	}

	private Literal getConstructor() throws Exception {
		Class c = (Class)registry.toObjectOfClass(registry.derefCell(0), classClass);
		Class args[] = (Class[])registry.toObjectOfClass(registry.derefCell(1),
			classArrayClass);
		return registry.makeGoal(registry.derefCell(2),
			registry.encodeGeneric(c.getConstructor(args)), registry.derefCell(3));
	}

	/**
	 * The index is read as a long and narrowed to int, and the value is converted to the array's
	 * component type before Array.set stores it.
	 */
	private Literal arraySet() throws Exception {
		Object a = registry.toObject(registry.derefCell(0));
		if (! a.getClass().isArray()) {
			registry.throwTypeError("array", registry.derefCell(0));
		}
		int i = (int)registry.toLongChecked(registry.derefCell(1));
		Object o = registry.toObjectOfClass(registry.derefCell(2),
				a.getClass().getComponentType());
		Array.set(a, i, o);
		return registry.makeTrueGoal(registry.derefCell(3));
	}

	private Literal fieldSet() throws Exception {
		Object o = registry.toObject(registry.derefCell(0));
		Field f = (Field)registry.toObjectOfClass(registry.derefCell(1), fieldClass);
		f.set(o, registry.toObjectOfClass(registry.derefCell(2), f.getType()));
		return registry.makeTrueGoal(registry.derefCell(3));
	}

	/**
	 * Cases 0 to 13 follow the order of BUILTINS. Any other index belongs to a declared builtin;
	 * for example, index 15 becomes handle 1, the second declaration.
	 */
	public Literal evaluate(int index) throws Exception {
		switch(index) {
			case 0:
				return getClassBip();
			case 1:
				return newInstance();
			case 2:
				return newArray();
			case 3:
				return getMethodBip();
			case 4:
				return invokeMethod();
			case 5:
				return getConstructor();
			case 6:
				return getArrayClass();
			case 7:
				return declareMethod();
			case 8:
				return arraySet();
			case 9:
				return arrayGet();
			case 10:
				return getFieldBip();
			case 11:
				return fieldSet();
			case 12:
				return fieldGet();
			case 13:
				return declareField();
		}
		return callHandle(index - builtinCount);
	}

	/**
	 * Primitive names and "string" are mapped by hand; any other name must be a fully qualified
	 * class name for Class.forName.
	 */
	private Class resolveClass(String s) throws Exception {
		if (s.equals("int")) {
			return Integer.TYPE;
		} else if (s.equals("short")) {
			return Short.TYPE;
		} else if (s.equals("byte")) {
			return Byte.TYPE;
		} else if (s.equals("long")) {
			return Long.TYPE;
		} else if (s.equals("char")) {
			return Character.TYPE;
		} else if (s.equals("float")) {
			return Float.TYPE;
		} else if (s.equals("double")) {
			return Double.TYPE;
		} else if (s.equals("boolean")) {
			return Boolean.TYPE;
		} else if (s.equals("string")) {
			return "".getClass();
		} else {
			return Class.forName(s);
		}
	}

	private Literal getClassBip() throws Exception {
		String name = registry.getAtomName(registry.derefCell(0));
		return registry.makeGoal(registry.derefCell(1),
			registry.encodeGeneric(resolveClass(name)), registry.derefCell(2));
	}

	/**
	 * A zero-length array is built only to get its class; for example, int gives the class of
	 * int[].
	 */
	private Literal getArrayClass() throws Exception {
		Class c = (Class)registry.toObjectOfClass(registry.derefCell(0), classClass);
		Object a = Array.newInstance(c, 0);
		return registry.makeGoal(registry.derefCell(1),
			registry.encodeGeneric(a.getClass()), registry.derefCell(2));
	}

	/**
	 * Creates an array of n elements of class c and puts it into cell 2.
	 */
	private Literal newArray() throws Exception {
		Class c = (Class)registry.toObjectOfClass(registry.derefCell(0), classClass);
		int n = (int)registry.toLongChecked(registry.derefCell(1));
		return registry.makeGoal(registry.derefCell(2),
			registry.encodeGeneric(Array.newInstance(c, n)), registry.derefCell(3));
	}

	/**
	 * Array.get boxes primitive elements, and fromJava converts the element through wrapResult
	 * into cell 2.
	 */
	private Literal arrayGet() throws Exception {
		Object a = registry.toObject(registry.derefCell(0));
		if (! a.getClass().isArray()) {
			registry.throwTypeError("array", registry.derefCell(0));
		}
		int i = (int)registry.toLongChecked(registry.derefCell(1));
		return wrapResult(Array.get(a, i), 3);
	}

	/**
	 * The field value read from object o is converted through wrapResult into cell 2.
	 */
	private Literal fieldGet() throws Exception {
		Object o = registry.toObject(registry.derefCell(0));
		Field f = (Field)registry.toObjectOfClass(registry.derefCell(1), fieldClass);
		return wrapResult(f.get(o), 3);
	}

	/**
	 * Same split as evaluate: indexes below builtinCount are fixed, and the rest come from
	 * declaredDescriptors.
	 */
	MrvaBipDescr getDescriptor(int i) {
		// Declared builtins follow the 14 fixed ones, so index 14 maps to element 0 of
		// declaredDescriptors.
		if (i < builtinCount) {
			return BUILTINS[i];
		}
		return (MrvaBipDescr)declaredDescriptors.elementAt(i - builtinCount);
	}

	/**
	 * i is the continuation cell, and the converted value goes into the cell just before it.
	 */
	private Literal wrapResult(Object value, int i) {
		return registry.makeGoal(registry.derefCell(i - 1),
			registry.fromJava(value), registry.derefCell(i));
	}
}
