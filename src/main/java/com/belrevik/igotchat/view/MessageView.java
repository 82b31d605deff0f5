/*
 * Renders one chat message as a RelativeLayout row whose layout is fixed at construction by
 * alignment: value 2 adds only the header text, centered, while any other value also adds the
 * attachment image with a progress bar over it, the text balloon, two spacers and the status icon,
 * anchored to the right edge for 0 and the left edge otherwise. bind fills the row for a message
 * and can be called again on the same view; recycle undoes a binding. Both keep the
 * ProgressTracker registration keyed by the bound message's uuid, so the bar follows only the
 * current message. Clicks on the status icon and attachment, and long clicks on the balloon, go to
 * the listener with the bound message.
 */
package com.belrevik.igotchat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.android.ProgressTracker;
import com.belrevik.android.TextStyles;
import com.belrevik.android.image.ImageRequest;
import com.belrevik.android.image.RequestHolder;
import com.belrevik.android.util.DisplayUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.Attachment;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.User;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.service.MessageQueue;

/**
 * Displays a single chat message.
 */
public final class MessageView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    
    /**
     * Balloon background drawable; bind reapplies it because a message without text clears the
     * background to 0.
     */
    private int balloonRes;
    private TextView sentByText, balloonText;
    private ProgressBar progressBar;
    private ImageView attachmentImage, statusIcon;
    /**
     * Empty spacers that put a gap between balloon and status icon: the row chains balloon (id 2),
     * sideSpacer (6), bottomSpacer (7) and statusIcon (5), each placed left of the one before for
     * alignment 0 and right of it otherwise.
     */
    private View sideSpacer, bottomSpacer;

    // 0 = right-aligned, 1 = left-aligned with sender name, 2 = centered text only
    public final int alignment;

    /**
     * Null before the first bind and after recycle; the click handlers check for that.
     */
    private MessageActionListener listener;
    private ChatMessage message;

    public MessageView(Context context, int balloonRes, int alignment) {
        super(context);
        setPadding(0, DisplayUtils.dp10, 0, DisplayUtils.dp10);
        setBackgroundColor(Color.TRANSPARENT);
        this.alignment = alignment;

        this.balloonRes = balloonRes;

        sentByText = new TextView(context);
        // These ids are the anchors named by the layout rules below, and onClick tells the status
        // icon (5) from the attachment (3) by id, so each must stay unique in this view.
        sentByText.setId(1);
        sentByText.setTextAppearance(context, R.style.SentByWhen);
        sentByText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextStyles.applyStyle(203, sentByText);

        balloonText = new TextView(context);
        balloonText.setId(2);
        balloonText.setBackgroundResource(this.balloonRes);
        balloonText.setTextAppearance(context, R.style.MessageBalloon);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // text into links.
        balloonText.setAutoLinkMask(Linkify.ALL);
        balloonText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextStyles.applyStyle(300, balloonText);

        statusIcon = new ImageView(context);
        statusIcon.setId(5);
        statusIcon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statusIcon.setOnClickListener(this);

        attachmentImage = new ImageView(context);
        attachmentImage.setId(3);
        attachmentImage.setAdjustViewBounds(true);
        // 96 by 96 in raw pixels, not dp; bind shrinks it to the attachment's own size when that
        // is smaller.
        attachmentImage.setLayoutParams(new RelativeLayout.LayoutParams(96, 96));
        attachmentImage.setOnClickListener(this);
        attachmentImage.setBackgroundColor(Color.TRANSPARENT);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setId(4);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(96, 96));
        // On the 96 pixel height, 38 pixels of padding top and bottom leave a 20 pixel band for
        // the horizontal bar.
        progressBar.setPadding(0, 38, 0, 38);

        sideSpacer = new View(context);
        sideSpacer.setId(6);
        sideSpacer.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp12, DisplayUtils.dp12));
        sideSpacer.setBackgroundColor(Color.TRANSPARENT);

        bottomSpacer = new View(context);
        bottomSpacer.setId(7);
        bottomSpacer.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2, DisplayUtils.dp2));
        bottomSpacer.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams layout;

        // 0 gives RIGHT, 1 gives LEFT, and every other value CENTER.
        this.setGravity((alignment == 0) ? Gravity.RIGHT : ((alignment == 1) ? Gravity.LEFT : Gravity.CENTER));
        layout = (RelativeLayout.LayoutParams) sentByText.getLayoutParams();
        layout.setMargins(DisplayUtils.dp2, DisplayUtils.dp2, DisplayUtils.dp6, 0);
        // A value outside 0 to 2 adds no rule, leaving the header at the default top left.
        switch (alignment) {
            case 0:
                layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 1:
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }
        this.addView(sentByText, layout);

        // For alignment 2 the other views are created but never added, and bind skips them too;
        // any value but 0 takes the left-edge rules below.
        if (alignment != 2) {

            layout = (RelativeLayout.LayoutParams) attachmentImage.getLayoutParams();
            layout.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp2, DisplayUtils.dp2);
            layout.addRule(RelativeLayout.BELOW, 1);
            layout.addRule((alignment == 0) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(attachmentImage, layout);

            layout = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layout.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp2, DisplayUtils.dp2);
            layout.addRule((alignment == 0) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            layout.addRule(RelativeLayout.BELOW, 1);
            layout.addRule(RelativeLayout.ALIGN_BASELINE, 3);
            this.addView(progressBar, layout);
            // The bar shares the attachment's spot; bringToFront after adding makes it draw over
            // the image.
            progressBar.bringToFront();

            layout = (RelativeLayout.LayoutParams) balloonText.getLayoutParams();
            layout.setMargins(DisplayUtils.dp2, 0, DisplayUtils.dp2, DisplayUtils.dp2);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addRule(RelativeLayout.BELOW, 1);
            // The balloon sits on the inner side of the attachment, so when bind sizes the
            // attachment to zero the balloon moves next to the edge.
            layout.addRule((alignment == 0) ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 3);
            layout.addRule(RelativeLayout.ALIGN_BASELINE, 3);
            this.addView(balloonText, layout);

            layout = (RelativeLayout.LayoutParams) sideSpacer.getLayoutParams();
            layout.addRule((alignment == 0) ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 2);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
            // addRule keeps one anchor per verb, so this ALIGN_BOTTOM to the attachment (3)
            // replaces the one to 2 above; the same holds in the two rules below.
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(sideSpacer, layout);

            layout = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
            layout.addRule((alignment == 0) ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 6);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(bottomSpacer, layout);

            layout = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
            layout.setMargins(0, 0, 0, 0);
            // Last link of the spacer chain, so the icon sits past bottomSpacer on the inner side.
            layout.addRule((alignment == 0) ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 7);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(statusIcon, layout);
        }
    }

    public final void bind(ChatMessage msg, MessageActionListener actionListener) {

        listener = actionListener;

        // Detach the bar from the previous message's uuid before replacing it, so a reused view is
        // not left registered under the old key; after recycle, message is null and this is
        // skipped.
        if (message != null) {
            ProgressTracker.getInstance().detach(progressBar, message.uuid.toString());
        }

        this.message = msg;

        // msg and its uuid must not be null here.
        ProgressTracker.getInstance().attach(progressBar, msg.uuid.toString());

        switch (alignment) {
            case 0:
                // Header text is the time only for 0, sender name and time for 1, notification
                // text for 2, each with two trailing spaces; any other value keeps the previous
                // text.
                sentByText.setText(String.format("%s  ", msg.getSentTimeText()));
                break;
            case 1:
                sentByText.setText(String.format("%s %s  ", msg.senderUserName, msg.getSentTimeText()));
                break;
            case 2:
                sentByText.setText(String.format("%s  ", msg.getNotificationText(User.requireCurrent())));
                break;
        }

        if (alignment != 2) {

            // Set the balloon text, balloon color, and attached image.

            balloonText.setMaxWidth(DisplayUtils.getSlidingWidth());
            String messageText = msg.getDisplayText();
            // Null or empty text hides the balloon and moves the status icon's bottom anchor from
            // the balloon (2) to the attachment (3).
            if (messageText != null && messageText.length() > 0) {
                balloonText.setText(messageText);
                // Restored here because the empty branch sets the background to 0.
                balloonText.setBackgroundResource(this.balloonRes);
                balloonText.setVisibility(View.VISIBLE);
                balloonText.setOnLongClickListener(this);
                ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, 2);
            } else {
                // INVISIBLE keeps the view in the layout, so padding, text and background are
                // cleared to shrink it, and its long click is removed with it.
                balloonText.setPadding(0, 0, 0, 0);
                balloonText.setText("");
                balloonText.setBackgroundResource(0);
                balloonText.setVisibility(View.INVISIBLE);
                balloonText.setOnLongClickListener(null);
                ((RelativeLayout.LayoutParams) statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, 3);
            }

            if (msg.isPendingThumb()) {
                // Enqueued on every bind while the thumbnail is pending.
                MessageQueue.getInstance().enqueue(msg);
            }

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) attachmentImage.getLayoutParams();

            // Cleared before loading so a reused view does not keep the previous message's image.
            attachmentImage.setTag(null);
            attachmentImage.setImageBitmap(null);

            Attachment att = msg.getAttachment();
            if (att != null) {
                // Each side is capped at 96 pixels: a 200 wide, 40 high attachment gets 96 by 40.
                layout.height = Math.min(96, att.getHeight());
                layout.width = Math.min(96, att.getWidth());
                attachmentImage.setVisibility(View.VISIBLE);
                // Passes the URI, dark gray and the attachment's icon resource to the loader,
                // which fills attachmentImage.
                App.imageLoader.loadSized(att.getUri(), Color.DKGRAY, att.getIconRes(), attachmentImage);
            } else {
                attachmentImage.setVisibility(View.INVISIBLE);
                // Zero size with no attachment lets the balloon move next to the edge.
                layout.height = 0;
                layout.width = 0;
            }

            layout = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            // Copies the attachment's size, so the bar covers exactly the image area and is 0 by 0
            // when there is none.
            layout.height = attachmentImage.getLayoutParams().height;
            layout.width = attachmentImage.getLayoutParams().width;

            Resources res = getContext().getResources();
            // -1 and 210 share the error icon and 2 and 20 share one icon; any status not listed
            // falls to default.
            switch (msg.status) {
                case -2:
                    statusIcon.setImageDrawable(res.getDrawable(R.drawable.msg_warning));
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                case -1:
                case 210:
                    statusIcon.setImageDrawable(res.getDrawable(R.drawable.msg_error));
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    statusIcon.setImageDrawable(res.getDrawable(R.drawable.msg_all_del_some_read));
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                case 200:
                    statusIcon.setImageDrawable(res.getDrawable(R.drawable.msg_all_del_all_read));
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 20:
                    statusIcon.setImageDrawable(res.getDrawable(R.drawable.msg_some_del_some_read));
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Cleared and INVISIBLE, so the icon keeps its place at the end of the chain.
                    statusIcon.setImageDrawable(null);
                    statusIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    // android.view.View.OnClickListener --------------------------

    @Override
    public final void onClick(View view) {
        // Without a listener, that is before bind or after recycle, clicks are ignored; ids other
        // than 5 and 3 do nothing.
        if (listener != null) {
            switch (view.getId()) {
                case 5:
                    listener.onMessageClicked(message);
                    break;
                case 3:
                    listener.onAttachmentClicked(message);
                    break;
            }
        }
    }

    // android.view.View.OnLongClickListener --------------------------

    @Override
    public final boolean onLongClick(View view) {
        // Returns false with no listener so the long click is not consumed; otherwise the
        // listener's answer decides.
        return (listener != null) ? listener.onMessageLongClicked(message) : false;
    }

    /**
     * Call when the view leaves use; clicks then do nothing until the next bind.
     */
    public final void recycle() {

        if (message != null && message.uuid != null) {
            ProgressTracker.getInstance().detach(progressBar, message.uuid.toString());
        }

        // Cancel the pending request and clear the drawable callback
        Drawable dr = attachmentImage.getDrawable();
        // Only a RequestHolder drawable carries a request; instanceof already rules out null.
        if (dr != null && dr instanceof RequestHolder) {
            ImageRequest pending = (ImageRequest) ((RequestHolder) dr).getRequest();
            if (pending != null) {
                pending.cancel();
            }
            // A null callback stops the drawable from invalidating this ImageView.
            dr.setCallback(null);
        }

        attachmentImage.setTag(null);
        attachmentImage.setImageBitmap(null);
        // With message null, the next bind skips its detach step.
        this.message = null;
        this.listener = null;
    }
}
