/*
 * Holds a copy of the contact list and binds each row's name, number, photo and action button.
 * setShowInvite decides whether the click goes to the button or to the whole row, and
 * setUserNumbers decides the button icon for each number. Each setter refreshes all rows. The
 * click handler hands the bound ContactItem back to the one registered listener.
 */
package com.cynotro.rokk.homepage.contacts;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.util.ContactUtil.ContactItem;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of device contacts. With the invite button shown, the button reports the contact (an
 * add-friend button for a contact who is a user); without it, a tap on the row does.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    public interface ContactClickListener {
        void onContactClick(ContactItem contact);
    }

    /**
     * Owned by the adapter: setContacts copies into it, so later changes to the caller's list do
     * not show until the next setContacts.
     */
    private final List<ContactItem> contacts = new ArrayList<>();
    private boolean showInvite = true;
    /**
     * Starts empty, so every row shows the invite icon until setUserNumbers is called.
     */
    private Set<String> userNumbers = new HashSet<>();
    private ContactClickListener contactClickListener;

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
        notifyDataSetChanged();
    }

    public void setOnContactClickListener(ContactClickListener listener) {
        this.contactClickListener = listener;
    }

    /** The numbers of contacts who are users of the app. */
    public void setUserNumbers(Set<String> numbers) {
        // Must not be null, because onBindViewHolder calls contains on it for every row. The set
        // is kept as given, not copied.
        userNumbers = numbers;
        notifyDataSetChanged();
    }

    public void setContacts(List<ContactItem> list) {
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final ContactItem contact = contacts.get(position);
        holder.nameText.setText(contact.contactName);
        holder.numberText.setText(contact.contactNum);
        Bitmap photo = contact.getPhoto(holder.itemView.getContext());
        // A recycled bitmap cannot be drawn, so it falls back to the default head just like a
        // missing photo.
        if (photo != null && !photo.isRecycled()) {
            holder.headIcon.setImageBitmap(photo);
        } else {
            holder.headIcon.setImageResource(R.mipmap.contact_head_default);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // the click.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactClickListener != null) {
                    contactClickListener.onContactClick(contact);
                }
            }
        };
        holder.inviteButton.setVisibility(showInvite ? View.VISIBLE : View.GONE);
        holder.inviteButton.setImageResource(userNumbers.contains(contact.contactNum) ? R.drawable.search_add_ic : R.drawable.contact_invite_ic);
        // Exactly one of the button and the row carries the click. With showInvite true the row's
        // listener is cleared; otherwise the button is hidden and the row takes the click.
        // Clearing matters because holders are reused across both modes.
        holder.inviteButton.setOnClickListener(showInvite ? click : null);
        holder.itemView.setOnClickListener(showInvite ? null : click);
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        JDCommonHeadView headIcon;
        TextView nameText;
        TextView numberText;
        ImageView inviteButton;

        ContactHolder(View itemView) {
            super(itemView);
            headIcon = (JDCommonHeadView) itemView.findViewById(R.id.contact_head_icon);
            nameText = (TextView) itemView.findViewById(R.id.contact_name_text);
            numberText = (TextView) itemView.findViewById(R.id.contact_num_text);
            inviteButton = (ImageView) itemView.findViewById(R.id.contact_add_btn);
        }
    }
}
