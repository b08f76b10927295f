package com.peltalor.generalgui.jwt;

import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A component which cloaks a specifid JPanel instance. When the component is
 * revealed a 'post-it note' style transition is used. (NOTE: this component acts
 * as if it were transparent, it waits until the JPanel has stopped animating)
 */
public class JWTPrivacyPanel extends JPanel {

    // The available card ids
    public static final String POSTIT = "CARD_POSIT";
    public static final String CONTENT = "CARD_CONTENT";

    // Layout/Card bits 'n' pieces
    private CardLayout card = new CardLayout();
    private JPanel cardPanel = new JPanel(card);

    // for take care of the animation
    private int pos = 0;
    private boolean movementInProgress = false;
    private Timer timer = new Timer(25, new JasonsAmazingAnimator());
    private boolean goingUp = false;

    // my post-it image! ;)
    private Image image;

    // the cards currently showing
    private String currentCard = CONTENT;


    public JWTPrivacyPanel(JPanel content) {
        this(content, CONTENT);
    }

    /**
     * Constructor
     */
    public JWTPrivacyPanel(JPanel content, String cardId) {
        buildGUI(content);
        showCard(cardId);
    }

    /**
     * Shows the card with the given id. (valid ids are POSTIT and CONTENT)
     */
    public void showCard(String cardId) {

        // don't be rude! ;)
        if (!(cardId.equals(POSTIT) || cardId.equals(CONTENT))) {
            System.out.println("Invalid id: " + cardId);
            return;
        }

        // set the current card..
        currentCard = cardId;

        /**
         * Deal with transitions from CONTENT->POSIT and POSIT->CONTENT so that
         * all transitions are seen as POSIT->CONTENT
         */
        if (cardId.equals(POSTIT)) {
            // jsut start the animation, we'l be right! ;)
            movementInProgress = true;
            goingUp = false;
            pos = 0;
            timer.start();
        } else {
            card.show(cardPanel, cardId);
            movementInProgress = true;
            goingUp = true;
            pos = getHeight();
            timer.start();
        }
    }


    /**
     * Returns the currently shwoing card id.
     */
    public String getCardShowing() {
        return currentCard;
    }

    /**
     * I just paint the image over my childern when I'm animating..
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (movementInProgress) {
            g.drawImage(image, 0, 0, getWidth(), pos, this);
        }
    }

    /**
     * Does all the work to assemble this monster.. work that is,
     * not play! ;)
     */
    private void buildGUI(JPanel content) {

        // I want to paint the individual cards..
        cardPanel.setOpaque(false);

        // attemp to load the image..
        image = loadDefaultImage();

        // add cards..
        cardPanel.add(new ImagePanel(), POSTIT);
        cardPanel.add(content, CONTENT);

        // I don't paint the component
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(cardPanel, BorderLayout.CENTER);
    }


    /**
     * Loads the default looking PostIt.
     */
    private Image loadDefaultImage() {
        return ImageManager.getImage(getClass(), "images/PostIt.jpg");
    }


    /**
     * This animator is used to pull on or off
     * a rather large image to show the Post-It note, and take
     * it away again when we need the content.
     */
    class JasonsAmazingAnimator implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // We want to scroll the Post-It, from top bottom (going up)
            // or from bottm top (going down)
            if (goingUp) {
                // goIn ;)
                pos=pos-10;
                repaint();

                if (pos <= 0) {
                    // we hav ancehored effectively, no need to keep animating..
                    movementInProgress = false;
                    timer.stop();
                }

            } else {
                // it's about to Drop!
                pos=pos+10;

                if (pos >= getHeight()) {
                    // we've made it, forget content, we hav ePost-It!
                    movementInProgress = false;
                    card.show(cardPanel, JWTPrivacyPanel.POSTIT);
                    timer.stop();
                    return;
                }

                repaint();
            }
        }
    }

    /**
     * Just paints the image when positioned at 0, 0 (so I don't have to get
     * a graphics object later).
     */
    private class ImagePanel extends Canvas {

        public ImagePanel() {
            super();
            addMouseListener(new PrivacyPanelMouseListener());
        }

        public void paint(Graphics g) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }

        /**
         * Reveals the content when the Post-It is pressed.
         */
        private class PrivacyPanelMouseListener extends MouseAdapter {
            public void mousePressed(MouseEvent e) {
                showCard(JWTPrivacyPanel.CONTENT);
            }
        }
    }


    public static void main(String[] args) {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(new javax.swing.JLabel("Content"), java.awt.BorderLayout.NORTH);
        panel.add(new javax.swing.JLabel("Panel"), java.awt.BorderLayout.SOUTH);

        JWTPrivacyPanel pPanel = new JWTPrivacyPanel(panel);
        pPanel.showCard(POSTIT);

        javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.BorderLayout());
        p.add(pPanel, java.awt.BorderLayout.CENTER);
        p.add(new javax.swing.JLabel("ohH"), java.awt.BorderLayout.SOUTH);

        frame.setContentPane(p);
        frame.setSize(300, 300);
        frame.setVisible(true);
    }
}
