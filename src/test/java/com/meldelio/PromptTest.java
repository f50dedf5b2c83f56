package com.meldelio;

import static org.junit.Assert.*;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class PromptTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    private static String prompt(String instruction) {
        WebChromeClient chrome = ((ShadowWebView) Shadow.extract(LibraryHost.tagPage())).getWebChromeClient();
        // The confirm callback does nothing; the test reads only the string the processor leaves
        // on the result.
        JsPromptResult result = new JsPromptResult(done -> { });
        // onJsPrompt must return true, meaning the prompt was handled, even when the text is no
        // instruction.
        assertTrue(chrome.onJsPrompt(LibraryHost.tagPage(), "http://tag.page/", "opcode", instruction, result));
        return result.getStringResult();
    }

    @Test
    public void thePagePromptsTheProcessorWithOneInstruction() throws Exception {
        host.launch(null);
        assertEquals("true", prompt("{\"opcode\":\"assertCurentVC\",\"value\":\"com.brimeria.android.hbc\"}"));
        assertEquals("false", prompt("{\"opcode\":\"assertCurentVC\",\"value\":\"com.brimeria.android.Other\"}"));
        // Text that is not instruction JSON gives a null result, not "false".
        assertNull(prompt("not an instruction"));
    }
}
