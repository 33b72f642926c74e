/*
 * Decorator that colours every literal occurrence of a keyword in the copied text with a colour
 * from resources. With a null or empty keyword the copy is returned with no added spans.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.oblalio.sdk.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HightlightDecorator extends SpanFormatterDecorator{
	/**
	 * One match: its range, the span to attach and the matched text.
	 */
	private class HighlightSpan{
		int start;
		int end;
		ForegroundColorSpan greenSpan;
		CharSequence text;
	}
	
	/**
	 * Rebuilt on each formatSpan call that has a keyword.
	 */
	private ArrayList<HighlightSpan> spans=null;
	private CharSequence keyword;
	
	
	public HightlightDecorator(SpanFormatter component, CharSequence keyword) {
		super(component);
		this.keyword=keyword;
	}

	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		Spannable parentSpan=super.formatSpan(context, content);
		if(!TextUtils.isEmpty(keyword)){
			spans=new ArrayList<HightlightDecorator.HighlightSpan>();
			// keyword is matched as literal text, so characters such as "." or "(" are not regex syntax.
			Pattern pattern=Pattern.compile(Pattern.quote(keyword.toString()));
			Matcher matcher=pattern.matcher(parentSpan);
			// Matches do not overlap: "ab" in "abcab" gives ranges 0-2 and 3-5.
			while(matcher.find()){
				int start=matcher.start();
				int end=matcher.end();
				HighlightSpan spec=new HighlightSpan();
				spec.start=start;
				spec.end=end;
				// Each match gets its own span object, since attaching one span object again moves
				// it instead of adding it.
				spec.greenSpan =new ForegroundColorSpan(context.getResources().getColor(R.color.weme_font_color_prompt));
				spec.text=parentSpan.subSequence(start, end);
				spans.add(spec);
			}
			if(spans!=null&&spans.size()>0){
				for(HighlightSpan span:spans){
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at a match's edges uncoloured. The
					// spans go on the decorator's own copy, not on the caller's content.
					parentSpan.setSpan(span.greenSpan, span.start,span.end,	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return parentSpan;
			}else{
				return parentSpan;
			}
		}else{
			return parentSpan;
		}
	}
	
	
}
