/*
 * The list is replaced wholesale by setProducts. Each bound row mirrors its product's checked flag
 * through the view's activated state. A tap rewrites the checked flag on every product, records
 * the product as selected and redraws the list. setSelectedProduct only sets the field and leaves
 * the flags and rows unchanged.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Membership products; a tap makes that product the selected and only checked one.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before setProducts.
     */
    private List<ProductVO> products = new ArrayList<>();
    /**
     * Null until a tap or setSelectedProduct.
     */
    private ProductVO selectedProduct;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<ProductVO> products) {
        // Keeps the caller's list, so taps later write checked flags into those same objects.
        this.products = products;
        notifyDataSetChanged();
    }

    public void setSelectedProduct(ProductVO product) {
        selectedProduct = product;
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProductVO product = products.get(position);
        holder.nameView.setText(product.getName());
        holder.desView.setText(product.getDescription());
        holder.priceView.setText(product.getPrice());
        holder.itemView.setActivated(product.isChecked());
        holder.itemView.setOnClickListener(v -> {
            for (ProductVO p : products) {
                // Identity comparison. For example, with three products and a tap on the second,
                // the flags become false, true, false.
                p.setChecked(p == product);
            }
            selectedProduct = product;
            // A full refresh lets the previously checked row lose its activated state too.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView desView;
        TextView priceView;

        Holder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            desView = itemView.findViewById(R.id.tvDes);
            priceView = itemView.findViewById(R.id.tvPrice);
        }
    }
}
