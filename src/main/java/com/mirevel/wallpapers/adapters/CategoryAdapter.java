/*
 * Feeds a RecyclerView with one row per Category, using a single row type. onCreateViewHolder
 * inflates the row and wires a click listener. onBindViewHolder fills the name, file count and cat
 * name texts, starts a Picasso load of the cover into a Ken Burns view, and sets the shared entry
 * animation. A tap reads the texts back from the row's own views and starts Interior with them as
 * extras, so the extras always match the category last bound to that row.
 */
package com.mirevel.wallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirevel.wallpapers.Interior;
import com.mirevel.wallpapers.R;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

  private List<com.mirevel.wallpapers.models.Category> categories;
  private Context context;
  int headerType = 0;
  int rowType = 1;

  public CategoryAdapter(Context context, List<com.mirevel.wallpapers.models.Category> categories) {
    this.categories = categories;
    this.context = context;
  }

  private Context getContext() {
    return context;
  }

  @Override public int getItemCount() {
    return this.categories.size();
  }

  /**
   * Every position reports rowType, so createRow always takes its inflate branch.
   */
  @Override public int getItemViewType(int position) {
    int viewType = this.rowType;

    return viewType;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createRow(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindCategory((CategoryViewHolder)holder,position);
  }

  public void bindCategory(CategoryViewHolder holder, int position){
              com.mirevel.wallpapers.models.Category category = categories.get(position);
        holder.nameText.setText(category.getName());
        // Prefixing an empty string turns the int into text; passing a bare int to setText would
        // treat it as a string resource id.
        holder.totalFilesText.setText(""+category.getTotalFiles());
        holder.catNameText.setText(category.getCatName());

        KenBurnsView coverView = holder.coverView;
        // Picasso loads asynchronously and shows the placeholder until the cover arrives; a new
        // load into the same recycled view replaces the earlier request.
        Picasso.with(context).load(category.getCoverUrl())
                  .placeholder(R.drawable.placeholder2)
                  .into(coverView);

        animateItem(holder);
  }

/**
 * The holder stays null when viewType is anything other than rowType, and the cast then returns
 * null.
 */
public CategoryViewHolder createRow(ViewGroup parent, int viewType){
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder viewholder = null;
    if (viewType == rowType) {
        View v = inflater.inflate(R.layout.category_row_layout, parent, false);
       viewholder = new CategoryViewHolder(v);
    }

    return ((CategoryViewHolder) viewholder);
  }

  /**
   * setAnimation only attaches the animation; it runs when the view is next drawn, which is
   * typically as the row appears.
   */
  public void animateItem(RecyclerView.ViewHolder holder){
      Animation animation = AnimationUtils.loadAnimation(context,R.anim.wallpaper_animation);
      holder.itemView.setAnimation(animation);
  }



  class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView catNameText;
    public TextView totalFilesText;
    public KenBurnsView coverView;

    public CategoryViewHolder(View view) {
      super(view);
      nameText = (TextView) view.findViewById(R.id.row_name);
      catNameText = (TextView) view.findViewById(R.id.start_file);
      totalFilesText = (TextView) view.findViewById(R.id.total_files);
      coverView = (KenBurnsView) view.findViewById(R.id.row_cover);


      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
           // totalFiles is converted to a String, while categoryName and catName go in as
           // CharSequence, so the receiver must read them with matching getters.
           Intent goInterior = new Intent (getContext(), Interior.class);
             goInterior.putExtra("categoryName",nameText.getText());
             goInterior.putExtra("totalFiles",String.valueOf(totalFilesText.getText()));
             goInterior.putExtra("catName",catNameText.getText());

            // NEW_TASK is needed because the stored context may not be an Activity, and
            // startActivity from a non-Activity context requires it.
            goInterior.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goInterior);

        }
      });
    }


  }



}
