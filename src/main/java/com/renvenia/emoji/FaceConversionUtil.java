/*
 * Turns emoji code text into inline images and groups the loaded emojis into picker pages.
 * loadEmojis must run before conversion: it reads entries of the form file name, comma, code,
 * fills emojiMap from each code to a drawable name, keeps entries whose drawable exists in
 * emojiList, and cuts that list into emojiPages. convertEmojiText and setEmojiSpans look codes up
 * in emojiMap, resolve drawables by name at render time and scale each to a fixed size in
 * density-independent pixels. One shared instance created by getInstance holds all this state.
 */
package com.renvenia.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.FileUtils;

/**
 * 表情文字与表情图片之间的转换工具，并把表情按页分组（每页末尾附带删除按钮）
 */
public class FaceConversionUtil {

	/**
	 * Created on the first getInstance call and reused afterward, so loaded emojis stay available
	 * to later callers.
	 */
	private static FaceConversionUtil instance;

	private List<ChatEmoji> emojiList = new ArrayList<ChatEmoji>();
	/**
	 * After loading, each page holds pageSize slots followed by a delete entry, so 21 entries.
	 */
	public List<List<ChatEmoji>> emojiPages = new ArrayList<List<ChatEmoji>>();
	/**
	 * Maps code text to a drawable name without its extension; codes whose drawable is missing are
	 * still recorded.
	 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();
	/**
	 * Must stay equal to the 20.0 literal used to count pages in parseEmojiList.
	 */
	private int pageSize = 20;
	private Context context;
	private float density;

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstance() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public SpannableString convertEmojiText(Context context, String source) {
		// Spans go onto a SpannableString over the original text, whose characters never change;
		// only image spans are added.
		SpannableString spannableString = new SpannableString(source);
		density = context.getResources().getDisplayMetrics().density;
		for (String key : emojiMap.keySet()) {
			if (source.contains(key)) {
				// Counts the non-overlapping occurrences; for example, key "[a]" in "[a]x[a]"
				// gives count 2. The first indexOf call with -1 searches from 0.
				int count = 0;
				int lastIndex = -1;
				int i;
				while ((i = source.indexOf(key, lastIndex)) > -1) {// 如果查到
					lastIndex = i + key.length();
					count++;
				}

				int start = 0;
				String text = source;
				for (int m = 0; m < count; m++) {
					String emji = emojiMap.get(key);
					if (!TextUtils.isEmpty(emji)) {
						int resId = context.getResources().getIdentifier(emji, "drawable", context.getPackageName());
						int end;
						if (resId != 0) {
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
							// Each emoji is 40 dp square; at density 2.0 that is 80 by 80 pixels.
							int scaleWidth = (int) (40 * density);
							int scaleHeight = (int) (40 * density);
							Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
							ImageSpan imageSpan = new ImageSpan(newbitmap);
							// The search resumes at the end of the previous span, so each pass
							// covers the next occurrence of the key.
							int index = spannableString.toString().indexOf(key, start);
							end = index + key.length();
							spannableString.setSpan(imageSpan, index, end,
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						} else {
							// Without a drawable no span is set and start does not move.
							end = start;
						}
						text = text.replaceFirst(Pattern.quote(key), "");
						start = end;
					}
				}
				// source becomes the text with this key's occurrences removed, so later keys are
				// counted in what remains, while their span positions still come from the
				// unchanged spannable text.
				source = text;
			}
		}
		return spannableString;
	}

	public SpannableString buildIconSpannable(Context context, int res, String str) {
		// Returns null for a null or empty label instead of an empty spannable.
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		density = context.getResources().getDisplayMetrics().density;

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
		// The icon is 25 dp square; at density 3.0 that is 75 by 75 pixels.
		int scaleWidth = (int) (25 * density);
		int scaleHeight = (int) (25 * density);
		Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
		ImageSpan imageSpan = new ImageSpan(context, newbitmap);
		SpannableString spannableString = new SpannableString(str);

		// A single image span covers the whole string, so the text is drawn as one icon.
		spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;

	}

	/**
	 * Spans the first matching code at or after start that has a drawable, recurses from the end
	 * of that match for the rest, then breaks. Each call level therefore handles one emoji, and
	 * the recursion depth equals the number of emojis spanned.
	 */
	private void setEmojiSpans(Context context, SpannableString spannableString, Pattern pattern, int start) throws Exception {
		// 表情显示大小按屏幕密度换算
		density = Common.getInstance().getScreenDensity();
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();

			// Matches before start belong to earlier call levels and are skipped.
			if (matcher.start() < start) {
				continue;
			}
			String emji = emojiMap.get(key);
			if (TextUtils.isEmpty(emji))
				continue;
			Log.i("emojiMap.get(key)", emji);
			int resId = context.getResources().getIdentifier(emji, "drawable", context.getPackageName());
			Log.i("emojiMap.get(key)resId", resId + "");
			if (resId == 0)
				continue;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			int scaleWidth = (int) (40 * density);
			int scaleHeight = (int) (40 * density);
			Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
			ImageSpan imageSpan = new ImageSpan(newbitmap);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。
				setEmojiSpans(context, spannableString, pattern, end);
			}
			break;

		}
	}

	/**
	 * 加载表情
	 *
	 * @param context
	 */
	public void loadEmojis(Context context) {

		this.context = context;
		List<String> emojiList = FileUtils.getEmojiFile(context);
		parseEmojiList(emojiList, context);
	}

	private void parseEmojiList(List<String> emojiList, Context context) {

		this.context = context;

		if (emojiList != null) {

			try {

				for (String emoji : emojiList) {

					String[] emojiKV = emoji.split(",");
					// The extension is cut at the last dot; for example, "smile.png,[smile]" maps
					// "[smile]" to "smile". An entry without a dot or comma throws, and the catch
					// below then stops the remaining entries and page building, keeping what was
					// loaded before it.
					String nametmp = emojiKV[0].substring(0, emojiKV[0].lastIndexOf("."));
					emojiMap.put(emojiKV[1], nametmp);

					int resId = context.getResources().getIdentifier(nametmp, "drawable", context.getPackageName());

					// Only codes with an existing drawable become picker entries.
					if (resId != 0) {
						ChatEmoji emojiEntry = new ChatEmoji();
						emojiEntry.setId(resId);
						emojiEntry.setCharacter(emojiKV[1]);
						emojiEntry.setFaceName(nametmp);
						this.emojiList.add(emojiEntry);
					}
				}

				// Rounds up so a partial page still gets built; for example, 45 emojis give 3
				// pages.
				int emojiPageNum = (int) Math.ceil(this.emojiList.size() / 20.0);

				for (int i = 0; i < emojiPageNum; i++) {
					// Every load appends to the existing entries and pages, so loading twice lists
					// each emoji twice.
					emojiPages.add(buildPage(i));
				}

			} catch (Exception e) {

				e.printStackTrace();

			}
		}

	}

	private List<ChatEmoji> buildPage(int pageNo) {

		// For 45 emojis, page 2 runs from 40 to 60, which is capped at 45, so it holds 5 entries.
		int start = pageNo * pageSize;
		int end = start + pageSize;
		end = end > emojiList.size() ? emojiList.size() : end;

		List<ChatEmoji> pageList = new ArrayList<ChatEmoji>();

		pageList.addAll(emojiList.subList(start, end));
		// Blank ChatEmoji entries pad a short last page to pageSize, so the delete button stays in
		// the same slot.
		if (pageList.size() < pageSize) {
			int offset = pageList.size();
			for (int i = offset; i < pageSize; i++) {
				pageList.add(new ChatEmoji());
			}
		}

		// Always true after the padding above, so every page ends with the delete icon at index
		// 20.
		if (pageList.size() == pageSize) {
			ChatEmoji emojiEntry = new ChatEmoji();
			emojiEntry.setId(R.drawable.face_del_icon);
			pageList.add(emojiEntry);
		}

		return pageList;
	}

}
