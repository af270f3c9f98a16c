// Stand-in for the old support library's ActionBarActivity, which the served support library 28 no longer holds: it was AppCompatActivity under its former name.
package android.support.v7.app;

@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
