/*
 * Builds the rows of an editable health card list, backed by a HealthCardItem list that the caller
 * supplies. Row 0 is always a read-only header. Every other row's type comes from matching its
 * title against string resources: blood type shows a choose label, height and weight show an input
 * with a cm or kg unit, and everything else shows a free-text input. As the user types, edits are
 * written back into the same items list, so the caller reads the results from that list. The field
 * focusedPosition remembers the last touched input, so focus survives when rows are rebuilt.
 */
package net.pellato.android.duxue.module.mine.healthrecord.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class EditHealthCardListAdapter extends BaseAdapter {
  /**
   * Must cover the five TYPE_ values 0 to 4, because ListView needs every getItemViewType result
   * to be below this count.
   */
  private static final int VIEW_TYPE_COUNT = 5;
  private static final int TYPE_TITLE = 0;
  private static final int TYPE_BLOOD_TYPE = 1;
  private static final int TYPE_HEIGHT = 2;
  private static final int TYPE_WEIGHT = 3;
  private static final int TYPE_TEXT = 4;

  /**
   * Index of the last input row the user touched, or -1 before any touch. getView uses it to give
   * focus back to that row's new EditText.
   */
  private int focusedPosition = -1;

  private Context context;
  private List<HealthCardItem> items;

  /**
   * Fixed blood group labels, copied into bloodTypeOptions by the constructor.
   */
  private static final String[] BLOOD_TYPES =
      { "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-" };
  private ArrayList<String> bloodTypeOptions;

  /**
   * Content equal to this text counts as empty: it is shown as a blank field or as the choose
   * prompt, never as text.
   */
  private String noInputText;

  public EditHealthCardListAdapter(Context context,
                                   List<HealthCardItem> items) {
    this.context = context;
    this.items = items;

    this.bloodTypeOptions = new ArrayList<String>();
    Collections.addAll(bloodTypeOptions, BLOOD_TYPES);

    noInputText = context.getString(R.string.have_no_input);
  }

  /**
   * Position 0 takes priority over title matching. Example: row 0 titled with the weight string
   * gives TYPE_TITLE (0), the same title on row 3 gives TYPE_WEIGHT (3), and an unmatched title
   * gives TYPE_TEXT (4). Titles of rows after 0 are dereferenced, so they must be non-null.
   */
  @Override public int getItemViewType(int position) {
    if (position == 0) {
      return TYPE_TITLE;
    } else {
      String title = items.get(position).getTitle();
      if (title.equals(context.getString(R.string.myinfo_blood_type))) {
        return TYPE_BLOOD_TYPE;
      } else if (title.equals(context.getString(R.string.myinfo_height))) {
        return TYPE_HEIGHT;
      } else if (title.equals(context.getString(R.string.weight))) {
        return TYPE_WEIGHT;
      } else {
        return TYPE_TEXT;
      }
    }
  }

  @Override public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * The row id is the item's own id, so ids follow the data and not the position.
   */
  @Override public long getItemId(int position) {
    return items.get(position).getId();
  }

  /**
   * Each call inflates a new row view and overwrites convertView. Each call therefore attaches
   * listeners to a fresh EditText, and the position those listeners capture is the one being
   * drawn.
   */
  @Override public View getView(final int position, View convertView,
                                ViewGroup parent) {
    HealthCardItem item = items.get(position);

    switch (getItemViewType(position)) {
      case TYPE_TITLE: {
        convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_lv_health_card,
                                        parent, false);

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_content =
            (TextView) convertView.findViewById(R.id.tv_content);

        tv_title.setText(item.getTitle());
        tv_title.setTextColor(context.getResources()
                                     .getColor(R.color.dark_gray_text));
        tv_content.setText(item.getContent());

        break;
      }

      case TYPE_BLOOD_TYPE:
        convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_lv_health_card_edit_1,
                                        parent, false);

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_content =
            (TextView) convertView.findViewById(R.id.tv_content);

        tv_title.setText(item.getTitle());
        // Empty or placeholder content shows the click_choose prompt. This branch attaches no
        // listener, so getView does not handle the choosing itself.
        if (TextUtils.isEmpty(item.getContent()) ||
            item.getContent().equals(noInputText)) {
          tv_content.setText(R.string.click_choose);
        } else {
          tv_content.setText(item.getContent());
        }
        break;

      case TYPE_HEIGHT: {
        convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_lv_health_card_edit_3,
                                        parent, false);

        TextView tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
        // Height and weight share one layout; only the unit label and the hint differ.
        tv_unit.setText("cm");

        TextView tv_title_new =
            (TextView) convertView.findViewById(R.id.tv_title);
        EditText et_content =
            (EditText) convertView.findViewById(R.id.et_content);
        et_content.setHint(
            context.getString(R.string.please_input_body_height));
        tv_title_new.setText(item.getTitle());
        // The text is set before the watcher is attached, so filling the field does not write back
        // into the item.
        if (TextUtils.isEmpty(item.getContent()) ||
            item.getContent().equals(noInputText)) {
          et_content.setText("");
        } else {
          et_content.setText(item.getContent());
        }
        et_content.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            // Writes every change straight into the backing list at this row's index; clearing the
            // field stores an empty string.
            items.get(position).setContent(s.toString());
          }
        });
        // Returning false leaves the touch to the EditText, so it still gains focus and opens the
        // keyboard; the listener only records which row was touched.
        et_content.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              focusedPosition = position;
            }
            return false;
          }
        });

        // Each new field starts unfocused, and only the last touched row then asks for focus.
        // Example: after the user touches row 4, a redraw gives focus to row 4's new EditText and
        // to no other.
        et_content.clearFocus();

        if (focusedPosition != -1 && focusedPosition == position) {
          et_content.requestFocus();
        }
        break;
      }

      case TYPE_WEIGHT: {
        convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_lv_health_card_edit_3,
                                        parent, false);
        TextView tv_title_new =
            (TextView) convertView.findViewById(R.id.tv_title);
        EditText et_content =
            (EditText) convertView.findViewById(R.id.et_content);
        et_content.setHint(
            context.getString(R.string.please_input_body_weight));
        TextView tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
        tv_unit.setText("kg");
        tv_title_new.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getContent()) ||
            item.getContent().equals(noInputText)) {
          et_content.setText("");
        } else {
          et_content.setText(item.getContent());
        }
        et_content.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            items.get(position).setContent(s.toString());
          }
        });
        et_content.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              focusedPosition = position;
            }
            return false;
          }
        });

        et_content.clearFocus();

        if (focusedPosition != -1 && focusedPosition == position) {
          et_content.requestFocus();
        }
        break;
      }

      case TYPE_TEXT: {
        convertView = LayoutInflater.from(context)
                                    .inflate(R.layout.item_lv_health_card_edit_2,
                                        parent, false);

        TextView tv_title_new =
            (TextView) convertView.findViewById(R.id.tv_title);
        EditText et_content =
            (EditText) convertView.findViewById(R.id.et_content);
        if (item.getTitle()
                .equals(context.getString(R.string.emergency_call))) {
          // The emergency_call row switches to a phone keypad; other text rows keep the layout's
          // input type.
          et_content.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        tv_title_new.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getContent()) ||
            item.getContent().equals(noInputText)) {
          et_content.setText("");
        } else {
          et_content.setText(item.getContent());
        }

        et_content.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            items.get(position).setContent(s.toString());
          }
        });
        et_content.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              focusedPosition = position;
            }
            return false;
          }
        });

        et_content.clearFocus();

        if (focusedPosition != -1 && focusedPosition == position) {
          et_content.requestFocus();
        }
        break;
      }
    }

    // Every type branch assigns convertView, so the returned view is always the row just built.
    return convertView;

  }
}
