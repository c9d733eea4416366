/*
 * Shows an image file in an ImageView and lets the user drag it with one finger and pinch-zoom it
 * with two. The Crop button then captures the view as displayed, caches it and opens
 * EditHappyAddTextActivity with the saved path. The touch listener is a small state machine in
 * mode: a pointer-down event copies matrix into savedMatrix and records the start point or
 * midpoint. Each move then rebuilds matrix from that copy plus one translate or scale, so changes
 * do not pile up across move events. Any contact JSON that arrives with the intent is passed on
 * unchanged.
 */
package app.android.myhappy.com.myhappy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.kbeanie.imagechooser.api.ImageChooserManager;

import utils.Cacher;
import utils.Utils;

/*this class will allow user to crop image to make post image perspective*/


public class CreateHappyCropActivity extends Activity{

    private String TAG=getClass().getName().toString();
    // these matrices will be used to scale points of the image
    Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when a gesture starts; every move event starts again from it.
     */
    Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state: NONE, DRAG or ZOOM.
     */
    int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing recorded at the second pointer-down; it is the divisor for the zoom scale.
     */
    float oldDist = 1f;

    private Bitmap bitmap;
    private ImageChooserManager imageChooserManager;
    private ImageView imageViewCancel, imageViewCrop, imageViewPicture;
    /**
     * imagePath holds the path of the cached crop; onCreate reads the incoming path into a local
     * variable of the same name.
     */
    private String listJson,imagePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_happy);

        String imagePath=getIntent().getStringExtra("imagePath");
        if(getIntent()!=null)
        listJson=getIntent().getStringExtra("contactJSONArray");


        bitmap= BitmapFactory.decodeFile(imagePath);

        matrix = new Matrix();
        savedMatrix = new Matrix();

        // these PointF objects are used to record the point(s) the user is touching
        mode = NONE;
        start = new PointF();
        mid = new PointF();
        oldDist = 1f;

        imageViewPicture=(ImageView)findViewById(R.id.imageViewPicture);
        imageViewPicture.setImageBitmap(bitmap);

        // mid is still (0,0) and oldDist is 1, so the picture starts at twice its size, scaled
        // about the view's top-left corner.
        matrix.postScale(oldDist*2, oldDist*2, mid.x, mid.y);
        imageViewPicture.setImageMatrix(matrix);

        imageViewPicture.setOnTouchListener(imageViewPictureTouch);

        imageViewCancel=(ImageView)findViewById(R.id.imgViewCancel);
        imageViewCancel.setOnClickListener(imageViewCancelClick);

        imageViewCrop=(ImageView)findViewById(R.id.imageViewCrop);
        imageViewCrop.setOnClickListener(imageViewCropClick);
    }

    private View.OnClickListener imageViewCancelClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel acts like the back key, returning to the previous screen.
            onBackPressed();
        }
    };

    private View.OnClickListener imageViewCropClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is captured with the current matrix applied, and Cacher.SaveImage returns
            // the path that is sent on.
            Bitmap bitmap= Utils.getViewBitmap(imageViewPicture);
            imagePath=Cacher.SaveImage(bitmap);
            Intent i= new Intent(CreateHappyCropActivity.this, EditHappyAddTextActivity.class);
            i.putExtra("imagePath", imagePath);
            i.putExtra("fromWhere",EditHappyAddTextActivity.FROM_CROP);
            // The contact JSON is passed on only when the incoming intent carried it.
            if(listJson!=null)
                i.putExtra("contactJSONArray",listJson);
            startActivity(i);
        }
    };

    private View.OnTouchListener imageViewPictureTouch=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = imageViewPicture;


            // dump touch event to log
            Utils.dumpEvent(event);

            // Masking removes the pointer index from the action, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG");
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = Utils.spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    // Zoom starts only when the fingers are more than 10 apart, which keeps
                    // newDist / oldDist from growing very large when the fingers start almost
                    // together.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        Utils.midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM");
                    }
                    break;

                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, and a finger still down does not drag again
                // until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    Log.d(TAG, "mode=NONE");
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        // The image moves by the total offset from the start point: start
                        // (100,200) and current (130,180) give a shift of (30,-20).
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                    }
                    else if (mode == ZOOM) {
                        // pinch zooming
                        float newDist = Utils.spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // With oldDist 100 and newDist 150 the image is scaled by 1.5 about
                            // the recorded midpoint.
                            float scale = newDist / oldDist; // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                            matrix.postScale(scale, scale, mid.x, mid.y);

                        }
                    }
                    break;
            }
            // The matrix is applied after every event, including the ones that do not change it.
            view.setImageMatrix(matrix); // display the transformation on screen

            // Returning true consumes ACTION_DOWN, so the view keeps receiving the move and up
            // events of the gesture.
            return true; // indicate event was handled
        }
    };

}
