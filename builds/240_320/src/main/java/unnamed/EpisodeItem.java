/*
 * Draws one episode row in a list: a background icon, a framed thumbnail, a title, then a subtitle
 * or duration bar, and an info line. The constructor stores content and computes bounds through
 * setContent. paintItem lays everything out top-down each frame, advancing textY as it goes and
 * restoring the caller's clip at the end. Row height and thumb size are static, so setContent with
 * a duration changes them for every instance. setSelected switches colours and background icon and
 * releases the info marquee; release drops all references and must be the last call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EpisodeItem extends BaseItem
{

    private DurationBar durationBar;

    private Image thumbnail;
    private String title;
    private String subtitle;
    private String info;

    private boolean showDuration = false;

    //dimension
    private static int height = Icons.get(13).getHeight();
    public static int thumbWidth = EpisodeItem.height - 12;
    public static int thumbHeight = EpisodeItem.thumbWidth;

    /**
     * Set only by setBounds; x and y are offset 1 pixel from the position passed to the
     * constructor.
     */
    private Rect bounds;

    private int duration = 0;
    private int textX;
    private int textY;

    private Marquee marquee;

    /**
     * Caps the number of wrapped title lines drawn; any further lines are dropped.
     */
    public int maxLines = 3;

    /**
     * Optional image drawn in the lower right corner of the background icon, 3 pixels in from both
     * edges.
     */
    public Image badgeImage = null;


    public EpisodeItem(Image i_thumbnail, String i_title, String i_subtitle, String i_info, int i_x, int i_y, int i_id, boolean i_showDuration)
    {
        super.focusable = true;
        marquee = new Marquee();
        setContent(i_thumbnail,i_title,i_subtitle,i_info,i_x,i_y,i_showDuration);
    }

    private void setContent(Image i_thumbnail, String i_title, String i_subtitle, String i_info, int i_x, int i_y, boolean i_showDuration){

        thumbnail = i_thumbnail;
        showDuration = i_showDuration;
        title = i_title;

        if (i_subtitle != null)
        {
            if (i_showDuration){
                subtitle = i_subtitle;
                // With a duration the subtitle must be a decimal integer; anything else makes
                // parseInt throw NumberFormatException out of the constructor.
                duration = Integer.parseInt(i_subtitle);
                durationBar = new DurationBar("", new Rect(textX, textY, 10, 10), 10, duration, 0, false);
                // Writes the static height and thumb size, so every EpisodeItem, including ones
                // already built, uses the new values on its next paint. Height covers one text
                // line, the bar and one text block plus 4, and the thumb is 4 less.
                height = Colors.lineHeight + durationBar.getBounds().height + Colors.textBlockHeight + 4;
                thumbWidth = thumbHeight = height - 4;
            }else
              subtitle = i_subtitle;

        }

        if (i_info != null) {

            info = i_info;

        }

        // Width comes from icon 13, and height adds 4 to the row height in effect at this point.
        setBounds(i_x + 1, i_y + 1, Icons.get(13).getWidth(), height + 4);

        // The text column starts thumbWidth + 10 right of the item's left edge, e.g. x 1 and thumb
        // 60 give 71.
        textX = bounds.x + thumbWidth + 2 + 8;
    }


    public final void paintItem(Graphics g)
    {

        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();

        // Limits drawing to the item's horizontal span while keeping the caller's vertical clip.
        g.setClip(bounds.x, origClipY, bounds.width, origClipH);

        if (super.selected)
        {
            g.drawImage(Icons.get(14), bounds.x, bounds.y, 0);
            g.setColor(Colors.selectedColor);
        } else
        {
            g.drawImage(Icons.get(13), bounds.x, bounds.y, 0);
            g.setColor(Colors.normalColor);
        }

        if (badgeImage != null)
            g.drawImage(badgeImage, bounds.x + bounds.width - badgeImage.getWidth() - 3, bounds.y+Icons.get(13).getHeight() - badgeImage.getHeight() -3 , 0);

        textY = 0;
        // Centres the thumb frame vertically in the row; e.g. height 72 and thumb 60 put it 6
        // pixels below bounds.y.
        textY = bounds.y + (height / 2 - thumbHeight / 2);

        g.setClip(bounds.x, origClipY, bounds.width, origClipH);
        if(showDuration)
            g.drawRect(bounds.x + 5, textY, height -5, height - 5);
        else
            g.drawRect(bounds.x + 5, textY, thumbWidth + 1, thumbHeight + 1);

        // A thumbnail smaller than the thumb in either dimension is drawn centred on a filled
        // background, e.g. a 40-wide image in a 60-wide thumb starts 10 pixels in. Larger ones are
        // drawn from the top-left corner and cut only by the item's clip.
        if (thumbnail.getHeight() < thumbHeight || thumbnail.getWidth() < thumbWidth)
        {

            g.setColor(Colors.thumbBackground);

            g.fillRect(bounds.x + 6, textY + 1, thumbWidth, thumbHeight);

            // draw the icon to the center of thumb
            g.drawImage(thumbnail, bounds.x + 6 + (thumbWidth / 2 - thumbnail.getWidth() / 2),
                    (textY + 1) + (thumbHeight / 2 - thumbnail.getHeight() / 2),
                    0);

        }
        else
            g.drawImage(thumbnail, bounds.x + 6, textY + 1, 0);



        if (super.selected)
            g.setColor(Colors.selectedColor);
        else
            g.setColor(Colors.normalColor);


        //set cliprect for text
        g.setClip(textX, origClipY, bounds.width - textX - 4, origClipH);

        //draw title
        textY = bounds.y + 3;
        g.setFont(Settings.font(Colors.titleFont));

        // Titles wider than the text column are wrapped; both branches draw the smaller of the
        // line count and maxLines, leaving textY below the last line drawn.
        if (Settings.font(Colors.titleFont).stringWidth(title) > bounds.width - textX)
        {

            Vector splitTitle = TextUtil.wrap(title,  bounds.width - textX - 5, Settings.font(Colors.titleFont));
            if (splitTitle.size() > maxLines) {

                for (int i = 0; i < maxLines; i++)
                {
                    g.drawString(((String) splitTitle.elementAt(i)), textX, textY, 0);
                    textY += Colors.lineHeight;
                }

            }
            else {
                for (int i = 0; i < splitTitle.size(); i++)
                {
                    g.drawString(((String) splitTitle.elementAt(i)), textX, textY, 0);
                    textY += Colors.lineHeight;
                }
            }

        }else{
            if (super.selected)
                g.setColor(Colors.selectedColor);
            else
                g.setColor(Colors.normalColor);

            g.drawString(title, textX, textY, 0);
        }

        //draw subtitle

        if(subtitle != null)
        {

            // After a wrapped title this adds to the per-line advance already made; after a
            // single-line title it is the only advance.
            textY += Colors.lineHeight;

            if(showDuration)
            {
                // The bar is moved to the current text position on every paint.
                durationBar.getBounds().x = textX;
                durationBar.getBounds().y = textY;
                durationBar.paint(g);

            }else{
               //set cliprect for text
                g.setClip(textX, origClipY, bounds.width - textX - 4, origClipH);

                g.setFont(Settings.font(Colors.subtitleFont));

                g.setColor(Colors.subtitleColor);

                if(Settings.font(Colors.subtitleFont).stringWidth(subtitle) > bounds.width - textX){

                    // Unlike the title, the subtitle's wrapped lines are not capped by maxLines.
                    Vector splitSubtitle = TextUtil.wrap(subtitle,  bounds.width - textX - 4, Settings.font(Colors.subtitleFont));
                    for (int i=0; i< splitSubtitle.size();i++){
                        g.drawString(((String)splitSubtitle.elementAt(i)), textX, textY, 0);
                        textY += Colors.subtitleLineHeight;
                    }
                }else{
                    if (super.selected)
                        g.setColor(Colors.selectedColor);
                    else
                        g.setColor(Colors.subtitleColor);

                    g.drawString(subtitle, textX, textY, 0);
                }
               }

        }

        if (info!= null){

           // The info line goes below the bar's height when a duration is shown, otherwise one
           // subtitle line lower.
           if(showDuration)
             textY += durationBar.getBounds().height;
           else
             textY += Colors.subtitleLineHeight;

            //set cliprect for text
            g.setClip(textX, origClipY, bounds.width - textX - 4, origClipH);
            g.setFont(Settings.font(Colors.summaryFont));

            if (Settings.font(Colors.summaryFont).stringWidth(info) > bounds.width - textX )
            {

                if (super.selected)
                {
                    g.setColor(Colors.selectedColor);
                    // The marquee is started on every paint with the full text width and the
                    // visible area, and the text is drawn twice, at the marquee's scrollX and
                    // wrapX.
                    marquee.start(info, Settings.font(Colors.summaryFont).stringWidth(info), new Rect(textX, textY, bounds.width - (textX + 2), Colors.textBlockHeight));
                    g.drawString(info, marquee.scrollX, textY, 0);
                    g.drawString(info, marquee.wrapX, textY, 0);
                }
                else
                {
                    // Unselected, the overflowing info is replaced by the string TextUtil.wrap
                    // returns for the column width.
                    String shortInfo = TextUtil.wrap(info, bounds.width - textX - 4, Colors.summaryFont);
                    g.setColor(Colors.summaryColor);
                    g.drawString(shortInfo, textX, textY, 0);
                }


            }
            else
            {

                if (super.selected)
                    g.setColor(Colors.selectedColor);
                else
                    g.setColor(Colors.summaryColor);

                g.drawString(info, textX, textY, 0);
            }


        }

        // Restores the caller's clip so later painting is not confined to this item.
        g.setClip(origClipX, origClipY, origClipW, origClipH);

    }

    /**
     * After this, marquee and thumbnail are null, so paintItem and setSelected must not be called
     * again.
     */
    public final void release()
    {
        durationBar = null;
        title = null;
        subtitle = null;
        info = null;
        thumbnail = null;
        marquee.release();
        marquee = null;
    }

    /**
     * Never consumes a key; always returns false.
     */
    public final boolean handleKey(int i_key, int i_type)
    {
        boolean consumed = false;

        return consumed;
    }


    /**
     * Scales images larger than the static thumb size to fit, keeping the aspect ratio in integer
     * percent; smaller ones are kept as they are. With a 60x60 thumb, 200x100 gives ratio 200,
     * height 6000/200 = 30 and width 30*200/100 = 60, so 60x30, while 100x200 gives 30x60.
     */
    public final void setThumbnail(Image i_img)
    {
       Image resizedImg;

        int originalW = i_img.getWidth();
        int originalH = i_img.getHeight();

        int newW = 0;
        int newH = 0;
        int tmpW, tmpH;

        if (originalW > EpisodeItem.thumbWidth || originalH > EpisodeItem.thumbHeight)
        {
            if (originalW > originalH)
            {
                // aspect ratio in percent
                tmpW = (originalW * 100) / originalH;

                // fit the width into the thumb and keep the aspect ratio
                newH = (EpisodeItem.thumbWidth * 100) / tmpW;
                newW = (newH * tmpW) / 100;
            }
            else if (originalH >= originalW)
            {
                tmpH = (originalH * 100) / originalW;
                newW = (EpisodeItem.thumbHeight * 100) / tmpH;
                newH = (newW * tmpH) / 100;
            }

            resizedImg = ImageUtil.scale(i_img, newW, newH);

        }else {
            resizedImg = i_img;
        }

        thumbnail = resizedImg;

    }

    /**
     * Deselecting releases the marquee; the next selected paint of overflowing info starts it
     * again.
     */
    public final void setSelected(boolean i_selected)
    {
        super.selected = i_selected;
        if (!super.selected)
            marquee.release();
    }


    private void setBounds(int i_x, int i_y, int i_w, int i_h)
    {
        bounds = new Rect(i_x, i_y, i_w, i_h);
    }

    public final Rect getBounds()
    {
        return bounds;
    }

    public final boolean containsPoint(int i_x, int i_y)
    {
        if (inBounds(i_x, i_y))
            return true;
        else
            return false;
    }

    /**
     * Edges are inclusive: a point at bounds.x + width or bounds.y + height still counts as
     * inside.
     */
    private boolean inBounds(int i_x, int i_y)
    {
        if (i_x < bounds.x)
            return false;
        if (i_y < bounds.y)
            return false;
        if (i_x > bounds.x + bounds.width)
            return false;
        if (i_y > bounds.y + bounds.height)
            return false;
        else return true;
    }

}
