package com.veldelin.exercises;

import android.app.Activity;

public class ExercisesActivity extends Activity {
}
