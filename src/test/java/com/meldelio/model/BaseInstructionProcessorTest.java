package com.meldelio.model;

import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimeria.android.Hosts;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseInstructionProcessorTest {

    /**
     * A type for the reflective opcodes to work on.
     */
    public static class Basket {
        public static String owner = "shop";
        /**
         * Starts at 2: callMethod add(3) on one instance gives 5, while loadDLObject's new
         * instance still reads 2.
         */
        private int items = 2;

        /**
         * Private, so callMethod must reach non-public methods; the note argument is ignored.
         */
        private int add(int count, String note) {
            items += count;
            return items;
        }

        /**
         * Takes a long, so the operand "9" has to be converted from text.
         */
        public static String describe(long number) {
            return "basket " + number;
        }
    }

    @After
    public void resetAcra() {
        Hosts.resetAcra();
    }

    /**
     * Runs instructions written as "opcode value", or as JSON where they have arguments.
     */
    private static String run(Object target, Object[] args, String... instructions) throws JSONException {
        ArrayList<Instruction> list = new ArrayList<Instruction>();
        for (String text : instructions) {
            // Splits at the first space only: "compare buy now" keeps "buy now", and "split  "
            // keeps one space as its value.
            String[] parts = text.split(" ", 2);
            list.add(new Instruction(text.startsWith("{") ? new JSONObject(text)
                    : new JSONObject().put("opcode", parts[0]).putOpt("value", parts.length > 1 ? parts[1] : null)));
        }
        BaseInstructionProcessor cpu = new BaseInstructionProcessor();
        cpu.setTargetObj(target);
        cpu.setArgs(args);
        cpu.setCallingMethod("onClick");
        return cpu.executeInstructions(list);
    }

    @Test
    public void textOpcodesAndOperands() throws Exception {
        Object[] args = {"buy now", 3};
        assertEquals("true", run(null, args, "getInvArg 0", "compare buy now"));
        assertEquals("3", run(null, args, "getArg 1"));
        // "buy now" becomes "buy later", then "buy later!", then "<buy later!", kept in register
        // text; ">" prefixed with it gives "<buy later!>".
        assertEquals("<buy later!>", run(null, args, "setCurrentValue arg[0]", "{'opcode':'replace','arg1':'now','arg2':'later'}",
                "append !", "prepend <", "setRegisterCV text", "setCurrentValue >", "prepend r:text"));
        // "now" starts at index 4 of "buy now"; text not found gives -1.
        assertEquals("4", run(null, args, "setCurrentValue arg:0", "search now"));
        assertEquals("-1", run(null, args, "setCurrentValue arg:0", "search sell"));
        // Cut end is exclusive: 1 to 3 of "buy now" is "uy"; with no end, the cut runs to the last
        // character.
        assertEquals("uy", run(null, args, "setCurrentValue arg:0", "{'opcode':'cut','arg1':'1','arg2':'3'}"));
        assertEquals("now", run(null, args, "setCurrentValue arg:0", "{'opcode':'cut','arg1':'4'}"));
        assertEquals("7", run(null, args, "setCurrentValue arg:0", "length"));
        assertEquals("[\"buy\",\"now\"]", run(null, args, "setCurrentValue arg:0", "split  ", "stringify"));
        assertEquals("onClick", run(null, args, "getCallingMethodName"));
        assertEquals("x", run(null, args, "{'opcode':'setRegister','value':'m','arg':'x'}", "setCurrentValue r:m"));
    }

    @Test
    public void reflectionOpcodes() throws Exception {
        Basket basket = new Basket();
        // add(3) on 2 items gives 5; the operand "3" is passed as an int.
        assertEquals("5", run(basket, null, "getInvTarget", "{'opcode':'callMethod','value':'add','arg1':'3','arg2':'note'}"));
        assertEquals("5", run(basket, null, "getInvTarget", "getPropVal items"));
        String type = Basket.class.getName();
        assertEquals("shop", run(null, null, "getClass " + type, "getStaticPropVal owner"));
        assertEquals("basket 9", run(null, null, "getClass " + type, "{'opcode':'callStaticMethod','value':'describe','arg1':'9'}"));
        assertEquals("2", run(null, null, "loadDLObject " + type, "getPropVal items"));
        assertEquals("true", run(basket, null, "getInvTarget", "respondsToSel hashCode"));
        assertEquals("false", run(basket, null, "getInvTarget", "respondsToSel remove"));
    }

    @Test
    public void cellAndCountOfArraysCollectionsAndViews() throws Exception {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        label.setText("total");
        layout.addView(new TextView(RuntimeEnvironment.getApplication()));
        layout.addView(label);
        assertEquals("2", run(layout, null, "getInvTarget", "count"));
        // getCell 1 is the second child, the label, so getText gives "total".
        assertEquals("total", run(layout, null, "getInvTarget", "getCell 1", "callMethod getText"));
        assertEquals("3", run(Arrays.asList(1, 2, 3), null, "getInvTarget", "count"));
        assertEquals("c", run(null, null, "setCurrentValue a,b,c", "split ,", "getCell 2"));
        assertEquals("3", run(null, null, "setCurrentValue a,b,c", "split ,", "count"));
    }

    private static String zeroOrNot(String value) throws JSONException {
        // Jump targets count from 0: jumpIfZ 4 skips to "setCurrentValue zero", past the end at 3.
        return run(null, null, "setCurrentValue " + value, "jumpIfZ 4", "setCurrentValue not zero", "end", "setCurrentValue zero");
    }

    @Test
    public void jumpsEndUnknownOpcodesAndErrors() throws Exception {
        // a loop: append "x" until the text is three long
        assertEquals("xxx", run(null, null, "setCurrentValue ", "append x", "setRegisterCV t", "length", "compare 3", "jumpIfNZ 8",
                "setCurrentValue r:t", "jumpIfNZ 1", "setCurrentValue r:t"));
        // Empty text, "0", "0.0" and "false" all count as zero.
        for (String zero : new String[]{"", "0", "0.0", "false"}) {
            assertEquals(zero, "zero", zeroOrNot(zero));
        }
        assertEquals("not zero", zeroOrNot("1"));
        assertEquals("not zero", zeroOrNot("true"));
        // With no value set yet, the current value counts as zero.
        assertEquals("zero", run(null, null, "jumpIfZ 2", "setCurrentValue not zero", "setCurrentValue zero"));
        assertEquals("kept", run(null, null, "setCurrentValue kept", "end", "setCurrentValue lost"));
        // An unknown opcode leaves the current value as it was.
        assertEquals("kept", run(null, null, "setCurrentValue kept", "noSuchOpcode"));
        // A null target, an argument index past the array, and an unknown class all give "", not
        // an exception.
        assertEquals("", run(null, null, "getInvTarget"));
        assertEquals("", run(null, new Object[0], "setCurrentValue text", "getInvArg 4"));
        assertEquals("", run(null, null, "getClass no.such.Type"));
    }
}
