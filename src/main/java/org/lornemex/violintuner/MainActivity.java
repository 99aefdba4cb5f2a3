/*
 * Shows a violin tuner screen where four text buttons each play one open-string note (G, D, A, E)
 * in a loop from an mp3 asset. A stop button halts playback, and a settings icon opens a popup
 * menu. Each note has its own MediaPlayer and a soundOnOff flag. The flags drive the click rules,
 * so tapping one note stops whichever others are flagged on. A start sets looping and calls
 * prepareAsync, and the onPrepared listener begins playback. onDestroy releases all four players
 * and disposes the shared payment helper.
 */
package org.lornemex.violintuner;

import Ads.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.lornemex.violintuner.database.DataAdapter;
import org.lornemex.violintuner.igt.IGTActivity;

import payment.PaymentFunction;

public class MainActivity extends AppCompatActivity {
    private String TAG = "MainActivity";
    Context mContext=this;
    DataAdapter mDbHelper;
    TextView tv_G,tv_D,tv_A,tv_E,tv_stop;
    /**
     * One player per note. Each is given its asset source once in onCreate, and again by
     * setNoteSource after an error reset.
     */
    MediaPlayer myMediaPlayer_G,myMediaPlayer_D,myMediaPlayer_A,myMediaPlayer_E;
    /**
     * Each flag is true from a start whose prepareAsync did not throw until that note's stop or
     * error listener clears it. The click handlers read these flags to decide whether to stop or
     * start.
     */
    Boolean soundOnOff_G = false;
    Boolean soundOnOff_D = false;
    Boolean soundOnOff_A = false;
    Boolean soundOnOff_E = false;
    LinearLayout adLayout;
    ImageView setting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for any permission not yet granted. The returned flag is ignored, so setup
        // continues without waiting for the user's answer.
        PermissionRequest.checkPermissions((Activity) mContext);
        // The database is opened only for the getsetting call and closed straight after it.
        mDbHelper = new DataAdapter(mContext);
        mDbHelper.createDatabase();
        mDbHelper.open("read");
        mDbHelper.getsetting();
        mDbHelper.close();

        adLayout = (LinearLayout)findViewById(R.id.adlayout);
        setting = (ImageView)findViewById(R.id.setting);

        // Places the banner ad inside the adlayout view found just above.
        Ad.createAdmobBanner(mContext,adLayout);



        // The settings icon opens the popup menu built in PopUpMenu, anchored to the tapped view.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopUpMenu(v);
            }
        });

        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws when the field does not exist. The catch below then leaves
            // the default behaviour in place.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }



        // An IOException from any openFd, setDataSource or close skips everything after it in this
        // block, including the click listeners set further down.
        try {
            tv_G = (TextView) findViewById(R.id.tv_G);
            tv_D = (TextView) findViewById(R.id.tv_D);
            tv_A = (TextView) findViewById(R.id.tv_A);
            tv_E = (TextView) findViewById(R.id.tv_E);
            tv_stop = (TextView) findViewById(R.id.tv_stop);

            // The asset lives inside the package file, so the player is given the descriptor
            // together with its start offset and length. The descriptor can be closed as soon as
            // setDataSource has returned.
            AssetFileDescriptor descriptor_G = getAssets().openFd("G-0.mp3");
            myMediaPlayer_G = new MediaPlayer();
            myMediaPlayer_G.setDataSource(descriptor_G.getFileDescriptor(), descriptor_G.getStartOffset(), descriptor_G.getLength());
            descriptor_G.close();
            // Runs when playback fails. It puts the player back into a state where the note can be
            // started again.
            myMediaPlayer_G.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_G onError");
                    }
                    mp.reset();
                    // reset drops the note's source: it is set again and the flag cleared, so the
                    // next tap starts the note instead of stopping an idle player.
                    soundOnOff_G = false;
                    setNoteSource(mp, "G-0.mp3");
                    return false;
                }
            });
            // prepareAsync returns at once, so playback can only start here once preparation
            // finishes. With looping on, the note repeats until stopped.
            myMediaPlayer_G.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_G onPrepared");
                    }
                    mp.start();
                }

            });

            AssetFileDescriptor descriptor_D = getAssets().openFd("D-0.mp3");
            myMediaPlayer_D = new MediaPlayer();
            myMediaPlayer_D.setDataSource(descriptor_D.getFileDescriptor(), descriptor_D.getStartOffset(), descriptor_D.getLength());
            descriptor_D.close();
            myMediaPlayer_D.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_D onError");
                    }
                    mp.reset();
                    soundOnOff_D = false;
                    setNoteSource(mp, "D-0.mp3");
                    return false;
                }
            });
            myMediaPlayer_D.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_D onPrepared");
                    }
                    mp.start();
                }

            });

            AssetFileDescriptor descriptor_A = getAssets().openFd("A-0.mp3");
            myMediaPlayer_A = new MediaPlayer();
            myMediaPlayer_A.setDataSource(descriptor_A.getFileDescriptor(), descriptor_A.getStartOffset(), descriptor_A.getLength());
            descriptor_A.close();
            myMediaPlayer_A.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_A onError");
                    }
                    mp.reset();
                    soundOnOff_A = false;
                    setNoteSource(mp, "A-0.mp3");
                    return false;
                }
            });
            myMediaPlayer_A.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_A onPrepared");
                    }
                    mp.start();
                }

            });

            AssetFileDescriptor descriptor_E = getAssets().openFd("E-0.mp3");
            myMediaPlayer_E = new MediaPlayer();
            myMediaPlayer_E.setDataSource(descriptor_E.getFileDescriptor(), descriptor_E.getStartOffset(), descriptor_E.getLength());
            descriptor_E.close();
            myMediaPlayer_E.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_E onError");
                    }
                    mp.reset();
                    soundOnOff_E = false;
                    setNoteSource(mp, "E-0.mp3");
                    return false;
                }
            });
            myMediaPlayer_E.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (Globalvar.DEBUG) {
                        Log.d(TAG, "myMediaPlayer_E onPrepared");
                    }
                    mp.start();
                }

            });

            // If another note is flagged on, it is stopped and G is started. Otherwise the tap
            // toggles G. Example: with A playing, one tap on G runs AStop then GStart, and a
            // second tap finds no other flag set, so it runs GStop.
            tv_G.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(soundOnOff_D==true||soundOnOff_A==true||soundOnOff_E==true) {
                        try {
                            if (soundOnOff_D) DStop();
                            if (soundOnOff_A) AStop();
                            if (soundOnOff_E) EStop();
                        } catch (Exception e) {
                            if (Globalvar.DEBUG) {
                                Log.d(TAG, "tv_G click error=" + e.toString());
                            }
                        }
                        try {
                            GStart();
                        } catch (Exception e) {
                            if (Globalvar.DEBUG) {
                                Log.d(TAG, "GStart click error=" + e.toString());
                            }
                        }
                    }
                    else{
                        if (soundOnOff_G){GStop();} else {GStart();}
                    }
                }
            });
            // Same rule for D: stop any other flagged note and start D, or toggle D when it is the
            // only candidate.
            tv_D.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(soundOnOff_G==true|soundOnOff_A==true|soundOnOff_E==true) {
                        try {
                            if (soundOnOff_G) GStop();
                            if (soundOnOff_A) AStop();
                            if (soundOnOff_E) EStop();

                        } catch (Exception e) {
                        }
                        DStart();
                    }
                    else{
                        if (soundOnOff_D){DStop();} else {DStart();}
                    }

                }
            });
            // Same rule for A, stopping G, D or E first when any of them is flagged on.
            tv_A.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(soundOnOff_G==true|soundOnOff_D==true|soundOnOff_E==true) {

                        try {
                            if (soundOnOff_G) GStop();
                            if (soundOnOff_D) DStop();
                            if (soundOnOff_E) EStop();
                        } catch (Exception e) {
                        }
                        AStart();
                    }
                    else{
                        if (soundOnOff_A){AStop();} else {AStart();}
                    }
                }
            });
            // Same rule for E, stopping G, A or D first when any of them is flagged on.
            tv_E.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(soundOnOff_G==true|soundOnOff_A==true|soundOnOff_D==true) {

                        try {
                            if (soundOnOff_G) GStop();
                            if (soundOnOff_A) AStop();
                            if (soundOnOff_D) DStop();
                        } catch (Exception e) {
                        }
                        EStart();
                    }
                    else{
                        if (soundOnOff_E){EStop();} else {EStart();}
                    }

                }
            });
            // Stops only the notes whose flags are set, because each stop method calls stop on its
            // player without checking state.
            tv_stop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (soundOnOff_G) GStop();
                    if (soundOnOff_A) AStop();
                    if (soundOnOff_D) DStop();
                    if (soundOnOff_E) EStop();

                }
            });

        } catch (IOException e) {
            // Asset loading failed. The players set up before the failure remain, and onDestroy
            // releases whichever are non-null.
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass

        // The helper is a static shared with the payment code. It is set to null after disposal,
        // so later users see no helper rather than a disposed one.
        if (PaymentFunction.mHelper != null) PaymentFunction.mHelper.dispose();
        PaymentFunction.mHelper = null;
        // Each check covers a player that was never created because the asset setup stopped early.
        if (myMediaPlayer_G != null) myMediaPlayer_G.release();
        if (myMediaPlayer_D != null) myMediaPlayer_D.release();
        if (myMediaPlayer_A != null) myMediaPlayer_A.release();
        if (myMediaPlayer_E != null) myMediaPlayer_E.release();
    }

    /** Sets a player's note from the assets again, as onCreate does. */
    void setNoteSource(MediaPlayer mp, String fileName) {
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback starts later, in the onPrepared listener. The flag is set only after prepareAsync
     * returns without throwing, so a failed prepare leaves G marked as off.
     */
    public void GStart() {
        if (Globalvar.DEBUG) {
            Log.d(TAG, "GStart()");
        }
        try {
            myMediaPlayer_G.setLooping(true);
            myMediaPlayer_G.prepareAsync();
            soundOnOff_G = true;
        } catch (Exception e) {
            if (Globalvar.DEBUG) {
                Log.d(TAG, "GStart() error=" + e.toString());
            }
        }
    }
    /**
     * stop leaves the player stopped rather than idle. GStart's prepareAsync can prepare it again
     * from there without resetting the source. Callers check soundOnOff_G first.
     */
    public void GStop() {
        myMediaPlayer_G.stop();
        soundOnOff_G = false;
    }
    /**
     * Works like GStart for the A player: set looping, prepare asynchronously, and flag the note
     * on only if the prepare call returned.
     */
    public void AStart() {
        if (Globalvar.DEBUG) {
            Log.d(TAG, "AStart()");
        }
        try {
            myMediaPlayer_A.setLooping(true);
            myMediaPlayer_A.prepareAsync();
            soundOnOff_A = true;
        } catch (Exception e) {
            if (Globalvar.DEBUG) {
                Log.d(TAG, "AStart() error=" + e.toString());
            }
        }
    }

    /**
     * Stops the A player and clears its flag. A later AStart prepares it again.
     */
    public void AStop() {
        myMediaPlayer_A.stop();
        soundOnOff_A = false;
    }

    /**
     * Works like GStart for the E player, with playback beginning in its onPrepared listener.
     */
    public void EStart() {

        if (Globalvar.DEBUG) {
            Log.d(TAG, "EStart()");
        }
        try {
            myMediaPlayer_E.setLooping(true);
            myMediaPlayer_E.prepareAsync();
            soundOnOff_E = true;
        } catch (Exception e) {
            if (Globalvar.DEBUG) {
                Log.d(TAG, "EStart() error=" + e.toString());
            }
        }
    }
    /**
     * Stops the E player and clears its flag. Callers only call this when soundOnOff_E is set.
     */
    public void EStop() {

        myMediaPlayer_E.stop();
        soundOnOff_E = false;
    }
    /**
     * Works like GStart for the D player. The flag is set only if prepareAsync did not throw.
     */
    public void DStart() {

        if (Globalvar.DEBUG) {
            Log.d(TAG, "DStart()");
        }
        try {
            myMediaPlayer_D.setLooping(true);
            myMediaPlayer_D.prepareAsync();
            soundOnOff_D = true;
        } catch (Exception e) {
            if (Globalvar.DEBUG) {
                Log.d(TAG, "DStart() error=" + e.toString());
            }
        }
    }
    /**
     * Stops the D player and clears its flag so the next D tap starts it again.
     */
    public void DStop() {

        myMediaPlayer_D.stop();
        soundOnOff_D = false;
    }

    /**
     * Finds the field named mPopup on the menu's class by reflection and calls
     * setForceShowIcon(true) on the object it holds, so item icons are drawn. Any failure,
     * including a missing field or method, is caught and printed, and the menu shows without
     * icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the settings menu from menu_main and shows it anchored to the given view. Each item
     * is handled in the listener below.
     */
    public void PopUpMenu(View v){
        PopupMenu popup = new PopupMenu(MainActivity.this, v);
        popup.inflate(R.menu.menu_main);
        setForceShowIcon(popup);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {


                int id = item.getItemId();


                switch (id) {
                    case R.id.menuComment:
                        GlobalFunction.OpenStoreIntent(mContext);
                        break;
                    case R.id.menuContact:
                        // Opens an email chooser addressed to support. The subject is the app
                        // name, and the body holds device details for the reply.
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        // The body starts with two blank lines, then one value per line: device
                        // model, device id, app version, manufacturer, SDK level, and the
                        // ad-removal purchase flag.
                        email.putExtra(android.content.Intent.EXTRA_TEXT,
                                "\n\n"
                                        + GlobalFunction.device_model()
                                        + "\n"
                                        + GlobalFunction.device_id(mContext)
                                        + "\n"
                                        + Globalvar.ver
                                        + "\n"
                                        + Build.MANUFACTURER
                                        + "\n"
                                        + android.os.Build.VERSION.SDK_INT
                                        + "\n"
                                        + "AD=" + Globalvar.purchased_removal_ad

                        );
                        startActivity(Intent.createChooser(email,
                                getResources().getString(R.string.please_select)));
                        break;


                    case R.id.menuUpgrade:
                        // mHelper is set to null in onDestroy and may be null here, so any
                        // failure, including a null helper, only prints a stack trace.
                        try {PaymentFunction.mHelper.launchSubscriptionPurchaseFlow((Activity)mContext, Globalvar.in_app_remove_ad, PaymentFunction.RC_REQUEST,PaymentFunction.mPurchaseFinishedListener, Globalvar.in_app_remove_ad);} catch(Exception e){e.printStackTrace();}
                        break;
                    // Opens IGTActivity as a separate screen.
                    case R.id.menuPromotion:
                        startActivity(new Intent(mContext, IGTActivity.class));
                        break;

                }

                // Returning true marks the click as handled for every item, including ids the
                // switch does not match.
                return true;
            }
        });

        popup.show();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied as the activity finishes on back.
        this.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
        // Any notes still flagged on are stopped when leaving through back.
        if (soundOnOff_G) GStop();
        if (soundOnOff_A) AStop();
        if (soundOnOff_D) DStop();
        if (soundOnOff_E) EStop();

    }


}
