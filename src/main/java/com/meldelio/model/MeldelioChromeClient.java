/*
 * WebChromeClient that turns JavaScript prompt() calls whose message is "opcode" into
 * one-instruction batches for the InstructionProcessor and confirms the prompt with its string
 * result; other prompts get the default handling.
 */
package com.meldelio.model;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelioChromeClient extends WebChromeClient{
	InstructionProcessor cpu;
	public MeldelioChromeClient(InstructionProcessor cpu) {
		this.cpu = cpu;
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if(message.equals("opcode")) {	
			ArrayList<Instruction> instructions = new ArrayList<Instruction>();
			try {
				// The prompt's default value must hold one JSON object; if parsing fails, the
				// prompt is cancelled and the processor never runs.
				instructions.add(new Instruction(new JSONObject(defaultValue)));
			} catch(JSONException e) {
				Log.e("MeldelioError", "An error occurred while trying to instructions: " + defaultValue);
				result.cancel();
				return true;
			}
			String returnValue = cpu.executeInstructions(instructions);
			result.confirm(returnValue);
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
