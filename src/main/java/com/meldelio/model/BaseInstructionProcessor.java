package com.meldelio.model;

import android.util.Log;
import android.view.ViewGroup;

import com.meldelio.Constants;
import com.meldelio.Meldelio;
import com.meldelio.Opcodes;
import com.meldelio.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The default processor: runs the instructions in order on one current value and a set of named
 * registers, with jumps by instruction index.
 */
public class BaseInstructionProcessor implements InstructionProcessor {

	private Object[] args;
	private Object targetObj;
	private String callingMethod;

	@Override
	public void setArgs(Object[] args) {
		this.args = args;
	}

	@Override
	public void setTargetObj(Object targetObj) {
		this.targetObj = targetObj;
	}

	@Override
	public void setCallingMethod(String callingMethod) {
		this.callingMethod = callingMethod;
	}

	@Override
	public String executeInstructions(ArrayList<Instruction> instructions) {
		// Every run starts with a null current value and empty registers; nothing carries over
		// between runs.
		Object cv = null;
		Map<String, Object> registers = new HashMap<String, Object>();
		try {
			int next = 0;
			while (next < instructions.size()) {
				// next moves on before the instruction runs. A jump sets the 0-based index of the
				// next instruction to run.
				Instruction instruction = instructions.get(next++);
				// String.valueOf turns a missing opcode into "null", which falls to default
				// instead of throwing in the switch.
				String opcode = String.valueOf(instruction.getOpcode());
				String value = instruction.getValue();
				switch (opcode) {
				case Opcodes.END:
					// Moving past the last instruction ends the loop.
					next = instructions.size();
					break;
				case Opcodes.SET_CURRENT_VALUE:
					cv = operand(value, cv, registers);
					break;
				case Opcodes.SET_REGISTER:
					// The register name comes from value and its content from arg.
					registers.put(value, operand(instruction.getArg(), cv, registers));
					break;
				case Opcodes.SET_REGISTER_CV:
					registers.put(value, cv);
					break;
				case Opcodes.GET_INV_TARGET:
					cv = targetObj;
					break;
				case Opcodes.GET_INV_ARG:
				case Opcodes.GET_ARG:
					// A non-numeric or out-of-range index aborts the whole run with "".
					cv = args[Integer.parseInt(value)];
					break;
				case Constants.OPCODES_GET_CALLING_METHOD_NAME:
					cv = callingMethod;
					break;
				case Opcodes.GET_CLASS:
					// The class name must be fully qualified.
					cv = Class.forName(value);
					break;
				case Opcodes.GET_DL_OBJECT:
					// The class needs an accessible no-argument constructor.
					cv = Class.forName(value).newInstance();
					break;
				case Constants.OPCODES_GET_PROPERTY_VALUE:
					cv = Utils.getFieldValue(cv, value);
					break;
				case Constants.OPCODES_GET_STATIC_PROPERTY_VALUE:
					// cv must be a Class here. A missing field gives null and the run ends in the
					// catch.
					Field field = Utils.getField((Class<?>) cv, value);
					field.setAccessible(true);
					cv = field.get(null);
					break;
				case Constants.OPCODES_CALL_METHOD:
					// The method is picked by name and argument count only.
					cv = invoke(cv.getClass(), cv, value, methodArgs(instruction, cv, registers));
					break;
				case Constants.OPCODES_CALL_STATIC_METHOD:
					cv = invoke((Class<?>) cv, null, value, methodArgs(instruction, cv, registers));
					break;
				case Opcodes.RESPONDS_TO_SELECTOR:
					// The result is the text "true" or "false".
					cv = String.valueOf(null != findMethod(cv.getClass(), value, -1));
					break;
				case Opcodes.ASSERT_CURRENT_VC:
					cv = String.valueOf(String.valueOf(value).equals(Meldelio.getCurrentActivityName()));
					break;
				case Opcodes.GET_CELL:
					int index = Integer.parseInt(value);
					// For a ViewGroup this is the child at index; otherwise cv must be an array.
					cv = (cv instanceof ViewGroup ? ((ViewGroup) cv).getChildAt(index) : Array.get(cv, index));
					break;
				case Opcodes.COUNT:
					if (cv instanceof ViewGroup) {
						cv = ((ViewGroup) cv).getChildCount();
					} else if (cv instanceof Collection) {
						cv = ((Collection<?>) cv).size();
					} else {
						cv = Array.getLength(cv);
					}
					break;
				case Opcodes.LENGTH:
					cv = String.valueOf(cv).length();
					break;
				case Opcodes.STRINGIFY:
					// JSONObject.wrap turns maps, collections and arrays into JSON; a value it
					// cannot wrap gives "null".
					cv = String.valueOf(JSONObject.wrap(cv));
					break;
				case Opcodes.SEARCH:
					// The result is -1 when the text is not found.
					cv = String.valueOf(cv).indexOf(String.valueOf(operand(value, cv, registers)));
					break;
				case Opcodes.REPLACE:
					cv = String.valueOf(cv).replace(String.valueOf(operand(instruction.getArg(1), cv, registers)),
							String.valueOf(operand(instruction.getArg(2), cv, registers)));
					break;
				case Opcodes.CUT:
					String text = String.valueOf(cv);
					// CUT reads arg1 and arg2 as start and end, not value. For example, "hello"
					// with 1 and 3 gives "el", and with no arg2 it cuts to the end.
					int from = Integer.parseInt(instruction.getArg(1));
					cv = (null == instruction.getArg(2) ? text.substring(from)
							: text.substring(from, Integer.parseInt(instruction.getArg(2))));
					break;
				case Opcodes.APPEND:
					cv = String.valueOf(cv) + operand(value, cv, registers);
					break;
				case Opcodes.PREPEND:
					cv = String.valueOf(operand(value, cv, registers)) + cv;
					break;
				case Opcodes.COMPARE:
					cv = String.valueOf(String.valueOf(cv).equals(String.valueOf(operand(value, cv, registers))));
					break;
				case Opcodes.SPLIT:
					// split takes a regular expression, so "." must be escaped. cv becomes a
					// String[], which COUNT and GET_CELL accept.
					cv = String.valueOf(cv).split(String.valueOf(operand(value, cv, registers)));
					break;
				case Opcodes.JUMP_IF_Z:
					if (isZero(cv)) {
						// Jump targets are absolute indexes; one past the end stops the run.
						next = Integer.parseInt(value);
					}
					break;
				case Opcodes.JUMP_IF_NZ:
					if (!isZero(cv)) {
						next = Integer.parseInt(value);
					}
					break;
				case Opcodes.EVAL_JS:
					StringBuilder js = new StringBuilder(value).append("(");
					List<Object> jsArgs = methodArgs(instruction, cv, registers);
					for (int x = 0; x < jsArgs.size(); x++) {
						// Each argument is quoted as a JSON string: name f with a and b gives
						// f("a","b");
						js.append(x > 0 ? "," : "").append(JSONObject.quote(String.valueOf(jsArgs.get(x))));
					}
					// An arg of "true" sets evaluateJS's second parameter.
					Meldelio.evaluateJS(js.append(");").toString(), "true".equals(instruction.getArg()));
					break;
				case Opcodes.SEND_MESSAGE:
					// The four message registers must be set first. A missing position or duration
					// reads as "null", parseInt throws, and the run ends with "".
					Meldelio.evaluateNotification(new MoviePlaybackNotification(
							String.valueOf(registers.get(Constants.MESSAGE_KEY_VIDEO_NAME)),
							String.valueOf(registers.get(Constants.MESSAGE_KEY_EVENT)),
							Integer.parseInt(String.valueOf(registers.get(Constants.MESSAGE_KEY_POSITION))),
							Integer.parseInt(String.valueOf(registers.get(Constants.MESSAGE_KEY_DURATION)))));
					break;
				// An unknown opcode is logged and the run goes on with the next instruction.
				default:
					Log.e(Constants.ERROR_TAG, "Unknown opcode skipped: " + opcode);
				}
			}
		} catch (Exception e) {
			// Any exception ends the run with "", whatever cv held.
			Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
			return "";
		}
		return (null == cv ? "" : String.valueOf(cv));
	}

	/**
	 * Resolves an operand: the current value, the invocation target, an invocation argument, a
	 * register, or else the text itself.
	 */
	private Object operand(String text, Object cv, Map<String, Object> registers) {
		// Tokens are checked before the literal, so text equal to a token can never be passed as
		// itself.
		if (Constants.CURRENT_VALUE_TOKEN.equals(text)) {
			return cv;
		} else if (Constants.TARGET_TOKEN.equals(text)) {
			return targetObj;
		} else if (null != text && text.startsWith(Constants.METHOD_ARG_TOKEN) && text.endsWith("]")) {
			// The method-arg token followed by "2]" reads args[2].
			return args[Integer.parseInt(text.substring(Constants.METHOD_ARG_TOKEN.length(), text.length() - 1))];
		} else if (null != text && text.startsWith(Constants.ARGS_PREFIX)) {
			return args[Integer.parseInt(text.substring(Constants.ARGS_PREFIX.length()))];
		} else if (null != text && text.startsWith(Constants.ARG_REG_PREFIX)) {
			// A register that was never set gives null.
			return registers.get(text.substring(Constants.ARG_REG_PREFIX.length()));
		}
		return text;
	}

	private List<Object> methodArgs(Instruction instruction, Object cv, Map<String, Object> registers) {
		List<Object> values = new ArrayList<Object>();
		// Reads arg1 to arg9 in order and skips absent ones; arg1 and arg3 alone give two values.
		for (int n = 1; n <= 9; n++) {
			if (null != instruction.getArg(n)) {
				values.add(operand(instruction.getArg(n), cv, registers));
			}
		}
		return values;
	}

	/**
	 * @return the method of that name and argument count (any count for -1) on the class or a
	 *         superclass, or null
	 */
	private static Method findMethod(Class<?> clazz, String name, int argCount) {
		for (Class<?> c = clazz; null != c; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// The first match in declaration order wins. Overloads with the same count are not
				// told apart.
				if (method.getName().equals(name) && (-1 == argCount || method.getParameterTypes().length == argCount)) {
					return method;
				}
			}
		}
		return null;
	}

	private static Object invoke(Class<?> clazz, Object target, String name, List<Object> values) throws Exception {
		// No match gives null here, and the run then ends in the catch.
		Method method = findMethod(clazz, name, values.size());
		Class<?>[] types = method.getParameterTypes();
		Object[] converted = new Object[types.length];
		for (int x = 0; x < types.length; x++) {
			converted[x] = convert(values.get(x), types[x]);
		}
		method.setAccessible(true);
		return method.invoke(target, converted);
	}

	/**
	 * Turns text into the primitive type a parameter takes; other values pass unchanged.
	 */
	private static Object convert(Object value, Class<?> type) {
		if (!(value instanceof String)) {
			return value;
		}
		String text = (String) value;
		if (int.class == type || Integer.class == type) {
			return Integer.valueOf(text);
		} else if (long.class == type || Long.class == type) {
			return Long.valueOf(text);
		} else if (boolean.class == type || Boolean.class == type) {
			return Boolean.valueOf(text);
		} else if (double.class == type || Double.class == type) {
			return Double.valueOf(text);
		} else if (float.class == type || Float.class == type) {
			return Float.valueOf(text);
		} else if (short.class == type || Short.class == type) {
			return Short.valueOf(text);
		} else if (byte.class == type || Byte.class == type) {
			return Byte.valueOf(text);
		} else if (char.class == type || Character.class == type) {
			// Empty text throws here.
			return text.charAt(0);
		}
		return value;
	}

	/**
	 * Zero for the jumps: null, false, a number or text equal to 0, or "".
	 */
	private static boolean isZero(Object value) {
		if (null == value || Boolean.FALSE.equals(value) || "false".equals(value) || "".equals(value)) {
			return true;
		}
		try {
			// For example, "0", "0.0" and 0 count as zero; "NaN" and "abc" do not.
			return 0 == Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
