/*
 * Shows the image files returned by FileHelper.getFilesFromFolder in a RecyclerView grid, and lets
 * the user select some of them through a contextual action bar to set one as wallpaper, share them
 * or delete them. Each FileObject holds its own selected flag, which binding, the menu actions and
 * the selection helpers all read and write. Loading, wallpaper setting and deletion each run as an
 * AsyncTask on the serial executor, so they run one after another. The actionMode field is null
 * whenever no contextual bar is open, and each path that finishes the mode also sets it back to
 * null so that the next tap starts a fresh one.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obriria.wallpaperclass.R;

import objects.FileObject;
import wallpaper.util.FileHelper;
import wallpaper.util.WallpaperActions;

import java.io.File;
import java.util.ArrayList;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>  {

    private AppCompatActivity activity;
    /**
     * The list the grid binds from: it is filled only by LoadFoldersTask and shrunk only by
     * DeleteFilesTask, both on the main thread.
     */
    private ArrayList<FileObject> items;
    /**
     * Changed only by selectAll and deselectAll, so it tracks the last of those two calls and not
     * individual taps on cards.
     */
    private boolean allSelected;
    private LinearLayout loadingView;
    private ImageView emptyView;

    private ActionMode actionMode;

    public FolderAdapter(AppCompatActivity activity, LinearLayout loadingView, ImageView emptyView){

        this.items = new ArrayList<>();
        this.allSelected = false;

        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.activity = activity;

        // Loading starts at once, so loadingView must already be usable here, and emptyView must
        // be usable once the load finishes.
        refreshData();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so there is a single view type.
        return 0;
    }


    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_folder_view, parent, false);
        return new FolderAdapter.FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {

        // Selection lives on the FileObject and not on the holder, so a recycled holder shows the
        // right icon again once it is rebound.
        final FileObject file = items.get(position);

        holder.name.setText(file.getName());
        holder.size.setText(file.getSize());

        Glide.with(activity)
                .load(file.getPath())
                .apply(centerCropTransform())
                .transition(withCrossFade())
                .into(holder.picture);

        if(!file.isSelected()){
            holder.icon.setImageResource(R.mipmap.ic_image);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_selected);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles this file's flag and swaps its icon directly, with no rebind.
                if (activity != null) {
                    if(!file.isSelected()){
                        holder.icon.setImageResource(R.mipmap.ic_selected);
                        file.setSelected(true);
                    } else {
                        holder.icon.setImageResource(R.mipmap.ic_image);
                        file.setSelected(false);
                    }

                    if(actionMode == null)
                    {
                        // The first selection opens the contextual bar. The menu visibility is
                        // adjusted only on later taps, when the mode already exists.
                        actionMode = activity.startSupportActionMode(new ActionModeCallback());
                    } else{
                        // The first menu entry only applies to a single selected file
                        if(hasMultipleSelected()){
                            actionMode.getMenu().getItem(0).setVisible(false);
                        } else{
                            actionMode.getMenu().getItem(0).setVisible(true);
                        }
                    }
                }
            }
        });
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView name;
        TextView size;
        LinearLayout card;
        ImageView icon;

        FolderViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.ivPicture);
            name = itemView.findViewById(R.id.tvName);
            size = itemView.findViewById(R.id.tvSize);
            card = itemView.findViewById(R.id.llFileCard);
            icon = itemView.findViewById(R.id.ivFileIcon);
        }
    }

    /**
     * Notifying straight after clearing keeps the grid from binding positions that no longer
     * exist.
     */
    private void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public void refreshData(){
        clearItems();

        // clearItems has just emptied the list, so the count is zero here and any open action mode
        // is always closed before the reload.
        if(actionMode != null && getItemCount() == 0){
            actionMode.finish();
            actionMode = null;
        }

        LoadFoldersTask task = new LoadFoldersTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }



    @SuppressLint("StaticFieldLeak")
    private class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<FileObject>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays up until onPostExecute hides it.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<FileObject> doInBackground(Void... arg0)
        {
            return FileHelper.getFilesFromFolder(activity);
        }

        @Override
        protected void onPostExecute(ArrayList<FileObject> result)
        {
            super.onPostExecute(result);
            emptyView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

            // Results are appended on the main thread; the list was emptied by refreshData before
            // this task started.
            items.addAll(result);

            if(getItemCount() > 0){
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // A single full refresh after the append, so the grid never sees the list half filled.
            notifyDataSetChanged();
        }
    }

    /**
     * Drives the contextual bar opened by the first tap on a card. Each handler that ends the mode
     * also clears actionMode.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_folder_contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // False tells the framework the menu was not changed here; visibility of the first
            // item is set from the card click and toggleSelectAll instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean result = false;

            // With nothing selected, every action except select-all just closes the bar and
            // reports the click as not handled.
            if(!hasSelectedItems() && item.getItemId() != R.id.action_select_all){
                mode.finish();
                actionMode = null;
            } else {
                switch (item.getItemId()) {
                    case R.id.action_set_wall:
                        setSelectedAsWallpaper();
                        result = true;
                        break;

                    case R.id.action_share:
                        shareSelected();
                        result = true;
                        break;

                    case R.id.action_delete:
                        deleteSelected();
                        result = true;
                        break;

                    case R.id.action_select_all:
                        toggleSelectAll();
                        result = true;
                        break;

                    default:
                        // An unknown menu id clears the selection and closes the bar.
                        deselectAll();
                        mode.finish();
                        actionMode = null;
                        break;
                }
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing all flags when the bar closes keeps old selections from carrying over into
            // the next contextual session.
            deselectAll();
            mode.finish();
            actionMode = null;
        }
    }

    /**
     * Stops at the first selected item; for example, with a flag at index 2 of 10 it checks only
     * indices 0 to 2 and returns true.
     */
    private boolean hasSelectedItems()
    {
        int i = 0;
        boolean found = false;

        while(i < getItemCount() && !found){
            if(items.get(i).isSelected()){
                found = true;
            }
            i++;
        }

        return found;
    }

    @SuppressLint("StaticFieldLeak")
    private class WallpaperSetTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(activity, R.string.setting_wallpaper, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Finds the first selected item. With items a, b, c and only b selected, index 0 fails
            // and i becomes 1, index 1 matches and i becomes 2, so items.get(1), which is b, is
            // used.
            int i = 0;
            boolean found = false;

            while(i < getItemCount() && !found){
                if(items.get(i).isSelected()){
                    found = true;
                }
                i++;
            }

            // i has already moved past the first selected item
            if(found){
                WallpaperActions.setWallpaper(activity, items.get(i - 1).getName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The bar closes only after the wallpaper call has returned.
            if(actionMode != null){
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    private void setSelectedAsWallpaper(){
        WallpaperSetTask task = new WallpaperSetTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteFilesTask extends AsyncTask<Void, Void, Void>{
        /**
         * Taken on the main thread, so the worker never reads the list the grid binds from.
         */
        private final ArrayList<FileObject> selected = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the selected flags as they are when the task starts, so a tap after this point
            // does not change what gets deleted.
            for(int i = 0; i < getItemCount(); i++){
                if(items.get(i).isSelected()){
                    selected.add(items.get(i));
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            for(FileObject file : selected){
                FileHelper.deleteFile(file.getPath());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The list shrinks here, on the main thread, right before the grid is told.
            items.removeAll(selected);
            notifyDataSetChanged();

            // Shows the empty placeholder once the last file has been removed.
            if(items.size() <= 0){
                if(emptyView != null){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            if(actionMode != null){
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    private void deleteSelected(){
        DeleteFilesTask task = new DeleteFilesTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void shareSelected(){
        ArrayList<Uri> urls = new ArrayList<>();

        // Turns each selected path into a file Uri, in list order, before handing all of them to
        // one share call.
        for(int i = 0; i < getItemCount(); i++){
            if(items.get(i).isSelected()){
                urls.add(Uri.fromFile(new File(items.get(i).getPath())));
            }
        }

        WallpaperActions.shareMultiple(activity, urls);

        // Sharing closes the bar at once, without waiting for the share target.
        if(actionMode != null){
            actionMode.finish();
            actionMode = null;
        }
    }

    private void toggleSelectAll(){
        if(!allSelected){
            selectAll();
        } else {
            deselectAll();
        }

        // The first menu item stays visible only while at most one file is selected: hidden after
        // selecting all of two or more files, shown again after deselecting all.
        if(hasMultipleSelected()){
            if(actionMode != null){
                actionMode.getMenu().getItem(0).setVisible(false);
            }
        } else {
            if(actionMode != null){
                actionMode.getMenu().getItem(0).setVisible(true);
            }
        }
    }

    private void selectAll()
    {
        for(int i = 0; i < getItemCount(); i++){
            items.get(i).setSelected(true);
        }

        allSelected = true;
        notifyDataSetChanged();
    }

    private void deselectAll(){
        for(int i = 0; i < getItemCount(); i++){
            items.get(i).setSelected(false);
        }

        allSelected = false;
        notifyDataSetChanged();
    }

    /**
     * Counts selected items and stops as soon as it reaches two. With flags at indices 1 and 4,
     * the loop ends after index 4 and returns true; with one flag or none, it scans the whole list
     * and returns false.
     */
    private boolean hasMultipleSelected(){
        int i = 0;
        int count = 0;
        boolean found = false;

        while(i < getItemCount() && !found){
            if(items.get(i).isSelected()){
                count++;
            }
            if(count >= 2){
                found = true;
            }
            i++;
        }

        return found;
    }
}
