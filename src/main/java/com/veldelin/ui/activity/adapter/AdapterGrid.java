/*
 * Binds a list of Course objects to grid cells. Each cell shows a title, a type badge chosen from
 * serviceType, and a photo loaded by BitmapManager. Views are recycled through a Holder stored as
 * the cell's tag. Tapping a cell opens the course detail screen with that course's id when the
 * network is up.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.ui.activity.CourseDetailActivity_New;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.UIHelper;
import com.gongkaow.R;

import java.util.List;

/**
 * 课程列表Grid Adapter
 */
public class AdapterGrid extends BaseAdapter {

    Context context;

    List<Course> tCourseList;

    /**
     * Scratch field overwritten on each getView. Click handlers do not read it, so a later bind
     * cannot change which course a cell opens.
     */
    private Course course;

    private BitmapManager bitmapManager;

    AppContext appContext;

    public AdapterGrid(Context context, List<Course> objects) {
        this.context = context;
        tCourseList = objects;
        bitmapManager = new BitmapManager();
        appContext = (AppContext) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        return tCourseList.size();
    }

    /**
     * Items are not exposed through getItem; rows read tCourseList directly by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final Holder holder;
        // Child views are inflated and cached only for a new cell; a recycled convertView already
        // carries its Holder.
        if (convertView == null) {
            // 获得容器
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.grid_item, null);
            holder = new Holder();
            holder.course_select = (LinearLayout) convertView.findViewById(R.id.course_select);
            holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.coursetype = (ImageView) convertView
                    .findViewById(R.id.basetype);
            holder.tilte = (TextView) convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        course = tCourseList.get(position);
        holder.tilte.setText(course.title);
        // Badge mapping: cs or course shows number1, pk or package shows number2, and every other
        // value, ps included, shows number3.
        if (course.serviceType.equals("cs")
                || course.serviceType.equals("course")) {
            holder.coursetype
                    .setImageResource(R.drawable.studycenter_number1);

        } else if (course.serviceType.equals("pk")
                || course.serviceType.equals("package")) {
            holder.coursetype
                    .setImageResource(R.drawable.studycenter_number2);
        } else {
            if (course.serviceType.equals("ps")) {
                holder.coursetype
                        .setImageResource(R.drawable.studycenter_number3);
            } else {
                holder.coursetype
                        .setImageResource(R.drawable.studycenter_number3);
            }
        }

        // Any exception from the load, including a null coursePhoto failing on trim, falls back to
        // the img drawable.
        try {
            bitmapManager
                    .loadBitmap(course.coursePhoto.trim(), holder.icon);
        } catch (Exception e) {
            holder.icon.setImageResource(R.drawable.img);
        }

        // The listener is reset on every bind, so a recycled cell opens the course at its current
        // position, read from tCourseList at click time.
        holder.course_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appContext.isNetworkConnected()) {
                    Intent intent = new Intent(context, CourseDetailActivity_New.class);
                    // Only the course id is passed; this grid sends no snapshot id.
                    intent.putExtra("course_id", tCourseList.get(position).id);
                    context.startActivity(intent);
                } else {
                    UIHelper.ToastMessage(context,
                            R.string.network_not_connected);
                }
            }
        });
        return convertView;
    }

    static class Holder {
        LinearLayout course_select;
        ImageView icon;
        ImageView coursetype;
        TextView tilte;

    }

}
