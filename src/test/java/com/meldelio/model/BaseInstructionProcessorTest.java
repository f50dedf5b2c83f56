package com.meldelio.model;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimeria.android.Hosts;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import com.meldelio.Utils;

@RunWith(RobolectricTestRunner.class)
public class BaseInstructionProcessorTest {

    /**
     * A type for the reflective opcodes to work on.
     */
    public static class Basket {
        public static String owner = "shop";
        private int items = 2;

        private int add(int count, String note) {
            items += count;
            return items;
        }

        public static String describe(long number) {
            return "basket " + number;
        }
    }

    @After
    public void resetAcra() {
        Hosts.resetAcra();
    }

    private static String run(Object target, Object[] args, String instructions) throws JSONException {
        BaseInstructionProcessor cpu = new BaseInstructionProcessor();
        cpu.setTargetObj(target);
        cpu.setArgs(args);
        cpu.setCallingMethod("onClick");
        ArrayList<Instruction> list = Utils.jsonRulesToArrayList(new JSONArray(instructions));
        return cpu.executeInstructions(list);
    }

    @Test
    public void textOpcodesAndOperands() throws Exception {
        Object[] args = {"buy now", 3};
        assertEquals("true", run(null, args, "[{'opcode':'getInvArg','value':'0'},{'opcode':'compare','value':'buy now'}]"));
        assertEquals("3", run(null, args, "[{'opcode':'getArg','value':'1'}]"));
        assertEquals("<buy later!>", run(null, args, "[{'opcode':'setCurrentValue','value':'arg[0]'},"
                + "{'opcode':'replace','arg1':'now','arg2':'later'},{'opcode':'append','value':'!'},{'opcode':'prepend','value':'<'},"
                + "{'opcode':'setRegisterCV','value':'text'},{'opcode':'setCurrentValue','value':'>'},"
                + "{'opcode':'prepend','value':'r:text'}]"));
        assertEquals("4", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'search','value':'now'}]"));
        assertEquals("-1", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'search','value':'sell'}]"));
        assertEquals("uy", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'cut','arg1':'1','arg2':'3'}]"));
        assertEquals("now", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'cut','arg1':'4'}]"));
        assertEquals("7", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'length'}]"));
        assertEquals("[\"buy\",\"now\"]", run(null, args, "[{'opcode':'setCurrentValue','value':'arg:0'},{'opcode':'split','value':' '},"
                + "{'opcode':'stringify'}]"));
        assertEquals("onClick", run(null, args, "[{'opcode':'setRegister','value':'m','arg':'x'},{'opcode':'getCallingMethodName'}]"));
        assertEquals("x", run(null, args, "[{'opcode':'setRegister','value':'m','arg':'x'},{'opcode':'setCurrentValue','value':'r:m'}]"));
    }

    @Test
    public void reflectionOpcodes() throws Exception {
        Basket basket = new Basket();
        assertEquals("5", run(basket, null, "[{'opcode':'getInvTarget'},{'opcode':'callMethod','value':'add','arg1':'3','arg2':'note'}]"));
        assertEquals("5", run(basket, null, "[{'opcode':'getInvTarget'},{'opcode':'getPropVal','value':'items'}]"));
        String type = Basket.class.getName();
        assertEquals("shop", run(null, null, "[{'opcode':'getClass','value':'" + type + "'},{'opcode':'getStaticPropVal','value':'owner'}]"));
        assertEquals("basket 9", run(null, null, "[{'opcode':'getClass','value':'" + type + "'},"
                + "{'opcode':'callStaticMethod','value':'describe','arg1':'9'}]"));
        assertEquals("2", run(null, null, "[{'opcode':'loadDLObject','value':'" + type + "'},{'opcode':'getPropVal','value':'items'}]"));
        assertEquals("true", run(basket, null, "[{'opcode':'getInvTarget'},{'opcode':'respondsToSel','value':'hashCode'}]"));
        assertEquals("false", run(basket, null, "[{'opcode':'getInvTarget'},{'opcode':'respondsToSel','value':'remove'}]"));
    }

    @Test
    public void cellAndCountOfArraysCollectionsAndViews() throws Exception {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        label.setText("total");
        layout.addView(new TextView(RuntimeEnvironment.getApplication()));
        layout.addView(label);
        assertEquals("2", run(layout, null, "[{'opcode':'getInvTarget'},{'opcode':'count'}]"));
        assertEquals("total", run(layout, null, "[{'opcode':'getInvTarget'},{'opcode':'getCell','value':'1'},"
                + "{'opcode':'callMethod','value':'getText'}]"));
        assertEquals("3", run(Arrays.asList(1, 2, 3), null, "[{'opcode':'getInvTarget'},{'opcode':'count'}]"));
        assertEquals("c", run(null, null, "[{'opcode':'setCurrentValue','value':'a,b,c'},{'opcode':'split','value':','},"
                + "{'opcode':'getCell','value':'2'}]"));
        assertEquals("3", run(null, null, "[{'opcode':'setCurrentValue','value':'a,b,c'},{'opcode':'split','value':','},{'opcode':'count'}]"));
    }

    private static String zeroOrNot(String value) throws JSONException {
        return run(null, null, "[{'opcode':'setCurrentValue','value':'" + value + "'},{'opcode':'jumpIfZ','value':'4'},"
                + "{'opcode':'setCurrentValue','value':'not zero'},{'opcode':'end'},{'opcode':'setCurrentValue','value':'zero'}]");
    }

    @Test
    public void jumpsEndUnknownOpcodesAndErrors() throws Exception {
        // a loop: append "x" until the text is three long
        assertEquals("xxx", run(null, null, "[{'opcode':'setCurrentValue','value':''},{'opcode':'append','value':'x'},"
                + "{'opcode':'setRegisterCV','value':'t'},{'opcode':'length'},{'opcode':'compare','value':'3'},"
                + "{'opcode':'jumpIfNZ','value':'8'},{'opcode':'setCurrentValue','value':'r:t'},{'opcode':'jumpIfNZ','value':'1'},"
                + "{'opcode':'setCurrentValue','value':'r:t'}]"));
        for (String zero : new String[]{"", "0", "0.0", "false"}) {
            assertEquals(zero, "zero", zeroOrNot(zero));
        }
        assertEquals("not zero", zeroOrNot("1"));
        assertEquals("not zero", zeroOrNot("true"));
        assertEquals("kept", run(null, null, "[{'opcode':'setCurrentValue','value':'kept'},{'opcode':'end'},"
                + "{'opcode':'setCurrentValue','value':'lost'}]"));
        assertEquals("kept", run(null, null, "[{'opcode':'setCurrentValue','value':'kept'},{'opcode':'noSuchOpcode'}]"));
        assertEquals("", run(null, null, "[{'opcode':'getInvTarget'}]"));
        assertEquals("", run(null, new Object[0], "[{'opcode':'setCurrentValue','value':'text'},{'opcode':'getInvArg','value':'4'}]"));
        assertEquals("", run(null, null, "[{'opcode':'getClass','value':'no.such.Type'}]"));
    }
}
