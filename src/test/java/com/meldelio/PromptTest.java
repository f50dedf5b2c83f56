package com.meldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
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

    private static String prompt(String message, String instruction) {
        WebChromeClient chrome = ((ShadowWebView) Shadow.extract(LibraryHost.tagPage())).getWebChromeClient();
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        assertTrue(chrome.onJsPrompt(LibraryHost.tagPage(), "http://tag.page/", message, instruction, result));
        return result.getStringResult();
    }

    @Test
    public void thePagePromptsTheProcessorWithOneInstruction() throws Exception {
        host.launch(null);
        assertEquals("true", prompt("opcode", "{\"opcode\":\"assertCurentVC\",\"value\":\"com.brimeria.android.hbc\"}"));
        assertEquals("false", prompt("opcode", "{\"opcode\":\"assertCurentVC\",\"value\":\"com.brimeria.android.Other\"}"));
        assertEquals("", prompt("opcode", "not an instruction"));
    }
}
