/* Replacement for a lock-pattern library (not served by a registry): only what the app calls. */
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A 3x3 grid of dots touched in order. To create, the pattern (4 dots at least) is entered twice
 * and comes back as EXTRA_PATTERN; to compare, it must equal the given one, with 5 tries before
 * RESULT_FAILED. Back gives RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {
    public static final String EXTRA_PATTERN = "lockpattern.pattern";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    private static final String EXTRA_COMPARE = "lockpattern.compare";
    private static final int MIN_DOTS = 4;
    private static final int MAX_TRIES = 5;

    private final StringBuilder entered = new StringBuilder();
    private final Button[] dots = new Button[9];
    private char[] expected;
    private char[] firstEntry;
    private int tries;
    private TextView message;

    public static Intent newIntentToCreatePattern(Context context) {
        return new Intent(context, LockPatternActivity.class);
    }

    public static Intent newIntentToComparePattern(Context context, char[] pattern) {
        return new Intent(context, LockPatternActivity.class).putExtra(EXTRA_COMPARE, pattern);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expected = getIntent().getCharArrayExtra(EXTRA_COMPARE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        message = new TextView(this);
        message.setText(expected == null ? "请绘制手势密码" : "请绘制已设置的手势密码");
        root.addView(message);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            final char dot = (char) ('1' + i);
            dots[i] = new Button(this);
            dots[i].setText(String.valueOf(dot));
            dots[i].setBackgroundColor(Color.LTGRAY);
            // In this stub the dots are picked by tapping, each at most once, and the entry ends
            // only when the done button is pressed. The library's view instead records a finger
            // drawn across the grid.
            dots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entered.indexOf(String.valueOf(dot)) < 0) {
                        entered.append(dot);
                        v.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                    }
                }
            });
            grid.addView(dots[i]);
        }
        root.addView(grid);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEntry();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private void finishEntry() {
        char[] pattern = entered.toString().toCharArray();
        entered.setLength(0);
        for (Button dot : dots) {
            dot.setBackgroundColor(Color.LTGRAY);
        }
        if (expected != null) {
            if (Arrays.equals(pattern, expected)) {
                setResult(RESULT_OK);
                finish();
            } else if (++tries >= MAX_TRIES) {
                setResult(RESULT_FAILED);
                finish();
            } else {
                message.setText("手势密码错误，还可以尝试" + (MAX_TRIES - tries) + "次");
            }
        } else if (pattern.length < MIN_DOTS) {
            message.setText("至少连接" + MIN_DOTS + "个点，请重新绘制");
        } else if (firstEntry == null) {
            firstEntry = pattern;
            message.setText("请再次绘制以确认");
        } else if (Arrays.equals(pattern, firstEntry)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else {
            firstEntry = null;
            message.setText("两次绘制不一致，请重新绘制");
        }
    }
}
