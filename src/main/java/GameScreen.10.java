import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    private Image image;
    private static Settings settings = new Settings();
    private static byte state;
    private static short stateTimer;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static Layer[] layers;
    private static boolean paused;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static SoundPlayer soundPlayer;
    private static boolean initialized;
    public static Game_SpaceMonkey midlet;
    private static boolean repaintNeeded;
    public static int screenHeight2;
    public static int screenHeight3;
    private static Image backBuffer;
    private static long lastTime;
    private static int[] charY;
    private static int[] charSpeed;
    private static boolean[] charActive;
    private static int captionStep;
    private static int captionTimer;
    private static String captionText;
    private static int captionY;
    private static int captionX;
    private static boolean captionDone;
    private static Font font;
    private static int lineHeight;
    private static int charSpacing;
    private static char[][] symbolTable;
    private static int hudTimer;
    private static GameScreen upArrow;
    private static GameScreen downArrow;
    private static boolean panelOpen;
    private static boolean discardAfterUse;
    private static boolean isReturnToMenu;
    private static int lastStep;
    private static int scrollTarget;
    private static int scrollLimit;
    private static boolean scrollLocked;
    private static Rect textBox;
    private static boolean scrollStopped;
    private static String[] levelNames;
    private static int firstVisible;
    private static int visibleCount;
    private static int listTop;
    private static int selectedIndex;
    private static boolean menuOpen;
    private static Rect menuBox;
    private static boolean menuClosing;
    private static String instructionalText;
    private static String currentText;
    private static boolean scrollMode;
    private static boolean hasFrame;
    private static boolean centered;
    private static boolean hasArrows;
    private static int linesPerPage;
    private static int firstLine;
    private static int textXBase;
    private static int textYBase;
    private static char[][] wrappedLines;
    private static int scrollTimer;
    private static int charsDisplayed;
    private static boolean isLastPage;
    private static Ramp[] buttons;
    private static Rect layout;
    private static Rect frameArea;
    private static Rect outerArea;
    private static GameScreen cursor;
    private static String[] labels;
    private static int messageIndex;
    private static String scoreText;
    private static int pageMode;
    private static int messageTimer;
    private static boolean captionWrap;
    private static int anim_time;
    private static boolean dialogDone;
    private static boolean showPageFive;
    private static boolean showPageFour;
    private static boolean showPageNine;
    private static boolean showPageEight;
    private static boolean showPageSeven;
    private static boolean showPageThree;
    private static int score;
    private static Ramp[] leftSlides;
    private static Ramp[] panelsRight;
    private static Ramp dialog;
    private static boolean dialogOpen;
    private static Rect pageBox;

    public static void init()
    {
        readString( 0x21FF0107 );
    }

    private static String buildUpgradeUrl(String phoneNum)
    {
        String ret= null;
        
        if(isReturnToMenu){
            ret = ret+"type="+"mrc"+"&gid="+0;
        }else{
            ret = ret+"type="+"non_mrc"+"&gid="+0;
                }
              
        if(!"".equals(phoneNum))
        {
            ret = ret+"&phNo="+phoneNum;
        }
        if(("push") != null)
        {
            ret = ret+"&placeHolder="+"null";
         }
        
         System.out.println("this is the result of makeUpgradeURL "+ret);
        return ret;

    }
    
    private static boolean callUrl(String nonMrcUrl){
        HttpConnection conn = null;
        InputStream inputs = null;
        int count =0;
        boolean needToTry=true;
        while (needToTry){
            try {
                //declare and use a HTTP connection using the J2ME connection factory
                System.out.println("url call:"+nonMrcUrl);
                conn = (HttpConnection)Connector.open(nonMrcUrl);
                //specify we want to read from the connection 
                conn.setRequestMethod(HttpConnection.GET);
                //build up the connection header to make it a  call
                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0"); 
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                //Specify the close connection header
                conn.setRequestProperty("Connection", "close");
                //grab the response code to ensure that it is a 200
                int iResponseCode = conn.getResponseCode();
                if(iResponseCode == HttpConnection.HTTP_OK){
                    // the first byte decides: '0' returns true, '1' returns false, anything else is retried
                    inputs = ((InputConnection)conn).openInputStream();
                    byte[] response = new byte[6];
                    inputs.read(response);
                    switch(response[0]){
                        case 48:{
                            return true;
                        }
                        case 49:{
                            return false;
                        }
                        default:{
                            //unexpected error
                            if(++count > 2){
                                System.out.println("failing with response error code:"+response[0]);
                                needToTry = false;
                            }
                            break;
                        }
                    }
                }else{
                    System.out.println("responseCode: "+iResponseCode);
                    if(++count > 2){
                        //unexpected error
                        System.out.println("failing with connection error:"+conn.getResponseCode());
                        needToTry = false;
                    }
                }
            } 
            catch (Exception ex) 
            {
                System.out.println("1. failing trycount "+ count +" with exception:");
                ex.printStackTrace();
                if(++count > 2){
                    //unexpected error
                    needToTry = false;
                }
            }
            finally
            {
                // close the connection and stream; a failure here ends the call unsuccessfully
                try {
                    
                    if(conn != null){
                    conn.close();}
                    if(inputs != null){
                        inputs.close();}
                    }
                    catch (Exception ex) {
                        return false;
                     }
            }
            
        }
       
            return false;
    }

   private static void showText( String text )
    {
        resetFlags();
        scrollLocked = true;
        lastStep = screenHeight2 << 10;
        scrollTarget = -1;
        scrollStopped = false;
        scrollLimit = 40 << 10;
        layoutPanels();
        animateIn( 300 );
        Rect tb = textBox;
        tb.x = 4 + measureChars( symbolTable[1], 0, symbolTable[1].length );
        tb.w = screenHeight3 - ( tb.x << 1 );
        tb.y = 0;
        tb.h = 0;
        layoutText( text, tb, false, false, true );               
        textYBase = lastStep >> 10;
    }

    private static void showMenu( String[] options, String instruction )
    {
        instructionalText = instruction;
        if ( !panelOpen && !menuOpen && !menuClosing )   
        {
            openMenu();
        }
        if ( menuClosing )
        	menuClosing = false;
        resetFlags();
        menuOpen = true;   
        layoutPanels();
        animateIn( 300 );
        hudTimer = 0;
        levelNames = options;
        firstVisible = 0;
        selectedIndex = 0;

        int rowHgt = lineHeight;
        int spacing = rowHgt / 2;
        computeLayout( menuBox );
        Rect mb = menuBox;
        if (instructionalText != null)
        	mb.set( mb.x, mb.y + (rowHgt * 2), mb.w, mb.h - (rowHgt * 2 )); 
        int boxH = mb.h;
        int totalH = options.length * ( rowHgt + spacing ) - spacing;
        if ( totalH <= mb.h )
        {
            visibleCount = options.length;
        }
        else
        {
            int arrowH = downArrow.getHeight2() + upArrow.getHeight2();
            int arrowPad = ( arrowH / 2 );
            boxH -= arrowH + arrowPad;
            visibleCount = boxH / ( rowHgt + spacing );
            totalH = visibleCount * ( rowHgt + spacing ) - spacing;
            totalH += arrowH + arrowPad;  
        }
        
        listTop = mb.y + ( ( mb.h - totalH ) / 2 );  
    }

     private static void advanceSelection()  
    {
        if ( selectedIndex == levelNames.length - 1 )   
        {
            selectedIndex = 0;
            firstVisible = 0;
            return;
        }
        
        selectedIndex++;
        if ( selectedIndex >= firstVisible + visibleCount )  
            firstVisible = selectedIndex - visibleCount + 1;
    }

    // Combines the low three bits of x, with bits 0 and 1 shifted by (y >> 2), and xors the result with y.
     public static int mixBits(int x, int y)
    {
        return y ^ (x & 4 | x << (y >> 2) & 2 | x >> (y >> 2) & 1);
    }
     
     private static void initItems()
    {
        for ( int i = 0; i < buttons.length; i++ )
            buttons[i] = new Ramp();
    }

    private static void layoutText( String text, Rect area, boolean autoScroll, boolean drawFrame, boolean centerJustify )
    {
        hasArrows = false;
        firstLine = 0;
        scrollTimer = 0;
        charsDisplayed = 0;
        isLastPage = !autoScroll;
        textXBase = 0;
        textYBase = 0;
        scrollMode = autoScroll;
        hasFrame = drawFrame;
        centered = centerJustify;
        currentText = text;
        layout.copyFrom( area );
        frameArea.copyFrom( area );
        if ( drawFrame )
        {
            layout.x += 5;
            layout.y += 5;
            layout.w -= 10;
            layout.h -= 10;
            layout.w -= 2;
            layout.h -= 2;
        }
        int w = layout.w;
        int pos = 0;
        int size = 0;
        int lastSpaceX = 0;
        char ch;
        int len = text.length();
        
        StringBuffer positionsBuf = new StringBuffer( 200 );
        StringBuffer lengthsBuf = new StringBuffer( 200 );
        StringBuffer xEndsBuf = new StringBuffer( 200 );
        
        char[] textArray = text.toCharArray();
        
        for ( int i = pos; i < len ; i++ )  
        {
            ch = textArray[i];

            if ( ch == '\n' )
            {
                positionsBuf.append( ( char )pos );
                lengthsBuf.append( ( char )( i - pos ) );
                xEndsBuf.append( ( char )size );
                size = 0;
                pos = i + 1;
                lastSpaceX = pos;
                continue;
            }

            switch ( ch )
            {
                case 11: 
                case 12:
                    // skipped at the start of a line, otherwise a break point like a space
                    if ( size == 0 ) 
                        continue;
                case ' ':
                    lastSpaceX = i;
                    break;
                default:
                    break;
            }

            int oldW = size;
            size += charAdvance( ch );
            if ( size >= w )  
            {
                positionsBuf.append( ( char )pos );
                xEndsBuf.append( ( char )oldW );
                if ( pos == lastSpaceX )  
                {
                    lengthsBuf.append( ( char )( i - pos ) );
                    lastSpaceX = i;
                    size = charAdvance( ch );
                }
                else
                {   
                    lengthsBuf.append( ( char )( lastSpaceX - pos ) );
                    if ( textArray[lastSpaceX] == ' ' )
                        lastSpaceX++;

                    size = measureChars( textArray, lastSpaceX, i -  lastSpaceX + 1 );
                }
                pos = lastSpaceX;
            }
        }

        if ( len - pos > 0 )  
        {
            positionsBuf.append( (char) pos );
            lengthsBuf.append( (char)( len - pos ) );
            xEndsBuf.append( (char) measureChars( textArray, pos, len - pos ) );
        }
        
        wrappedLines = new char[][] { textArray, positionsBuf.toString().toCharArray(), lengthsBuf.toString().toCharArray(), xEndsBuf.toString().toCharArray() };

        int lines = wrappedLines[1].length;
        int textH = lines * lineHeight;
        if ( !autoScroll && textH > lines )
        {
            if ( layout.h <= 0 )
            {
                layout.h = textH;
            }
            else
            {
                int padH = upArrow.getHeight2();
                int padV = padH + ( padH / 2 );
                hasArrows = true;
                layout.y += padV;
                layout.h -= ( padV << 1 );
            }
        }
        linesPerPage = Math.min( lines, layout.h / lineHeight );
        if ( autoScroll && linesPerPage * lineHeight < layout.h )  
        {
            int reduce = layout.h - linesPerPage * lineHeight;
            layout.y += reduce / 2;
            layout.h -= reduce;           
            frameArea.y += reduce / 2;
            frameArea.h -= reduce;   
        }
    }

private static void scrollText( int elapsed )
    {
        if ( !buttons[0].isDone() )
        {
            buttons[0].advance( elapsed );
            return;
        }
        
        if ( scrollMode )
        {
            int maxLines = wrappedLines[2].length;
            int paginatedLine = Math.min( maxLines - 1, firstLine + linesPerPage - 1 );
            int maxCharsOnLine = wrappedLines[1][paginatedLine] + wrappedLines[2][paginatedLine];
            scrollTimer += elapsed;
            charsDisplayed += scrollTimer / 20;
            scrollTimer -= ( scrollTimer / 20 ) * 20;
            if ( charsDisplayed > maxCharsOnLine )
                charsDisplayed = maxCharsOnLine;
            boolean requestPage = isActionFired( 16 ) || isActionFired( 4194304 );
            if ( charsDisplayed == maxCharsOnLine )   
            {
                if ( requestPage && !isLastPage )  
                {
                    if ( paginatedLine >= maxLines - 1 )  
                    {
                        isLastPage = true;
                    }
                    else
                    {
                        maxLines = wrappedLines[2].length;
                        firstLine += linesPerPage;
                        while ( firstLine < maxLines - 1 &&
                            wrappedLines[2][firstLine] == 1 && wrappedLines[0][firstLine] == '\n' )
                        {
                            firstLine++;
                            System.out.println("TextBox.GetNextTextPage( ) - Skipping a line");
                        }
                        if ( firstLine + linesPerPage > maxLines )
                            linesPerPage = maxLines - firstLine;
                    }
                }
            }
            else if ( requestPage && charsDisplayed != maxCharsOnLine )
            {
                charsDisplayed = maxCharsOnLine;
            }
        }
        
        int maxLines = wrappedLines[1].length;
        boolean shiftUp   = isActionFired( 256 );
        boolean shiftDown = isActionFired( 128 );
        if ( !scrollMode )
        {
            if ( shiftUp && firstLine != 0 )
                firstLine--;
            else if ( shiftDown && firstLine + linesPerPage < maxLines )
                firstLine++;
        }    
}
    
private static void paintText( Graphics g )
    {
        if ( hasFrame )
        {
            Rect rect = outerArea;
            rect.copyFrom( frameArea );
            if ( !buttons[0].isDone() )
            {
                int a = buttons[0].getValue();
                int newW = ( rect.w * a ) >> 10;
                int newH = ( rect.h * a ) >> 10;
                rect.x += ( rect.w - newW ) / 2;
                rect.y += ( rect.h - newH ) / 2;
                rect.w = newW;
                rect.h = newH;
            }
            g.setColor(0x4C4340);
            g.fillRect( rect.x, rect.y, rect.w -1, rect.h -1 );
            g.setColor( 0x47353B );
            g.drawLine( rect.x + rect.w - 1, rect.y, rect.x + rect.w - 1, rect.y + rect.h - 1 );                  
            g.drawLine( rect.x, rect.y + rect.h - 1, rect.x + rect.w - 1, rect.y + rect.h - 1 );
            g.setColor( 0x290832 );
            g.drawLine( rect.x + rect.w, rect.y + 1, rect.x + rect.w, rect.y + rect.h );                  
            g.drawLine( rect.x + 1, rect.y + rect.h, rect.x + rect.w, rect.y + rect.h );
        }

        int sw = screenHeight3, sh = screenHeight2;
        int lines = wrappedLines[1].length;
        char[] text = wrappedLines[0];
        char[] starts = wrappedLines[1];
        char[] lengths = wrappedLines[2];
        int credits = scrollMode ? charsDisplayed : -1;
        int startY = textYBase + layout.y + ( scrollMode ? 0 : ( ( layout.h - linesPerPage * lineHeight ) / 2 ) );
        int tempX;
        int lineAt;
        for ( int i = 0; i < linesPerPage; i++ )   
        {
            tempX = textXBase + layout.x;  
            lineAt = starts[i + firstLine];
            int width = lengths[i + firstLine];
            if ( credits > -1 && lineAt + width > credits )
                width = credits - lineAt;
            if ( width > 0 )
            {            
                if ( centered )
                {
                    int w = measureSubstring( currentText, lineAt, width );
                    tempX += ( layout.w - w ) / 2;
                }
                drawCharsClipped( g, text, lineAt, width, tempX, startY, 0, 0, sw, sh, 0x14 );
            }
            startY += lineHeight;
        }
            
        if ( hasArrows )
        {
            tempX = textXBase + ( frameArea.w - upArrow.getWidth2() ) / 2;
            int arrowH = upArrow.getHeight2() / 2;
            int ofs = sinScaled( hudTimer / 4, arrowH, true );
            if ( firstLine != 0 )
                upArrow.draw( g, tempX, textYBase + layout.y - upArrow.getHeight2() - ofs );
            if ( firstLine + linesPerPage < lines )
                downArrow.draw( g, tempX, textYBase + layout.y + layout.h + ofs );
        }
    }
    
    private static void initSlides()
    {
        buttons[0].setup( 512, 1200, 3000, 0 );
        buttons[1].setup( 1200, 850, 3200, 0 );
        buttons[2].setup( 850, 1024, 3200, 0 );
        buttons[0].next = buttons[1];
        buttons[1].next = buttons[2];
        buttons[2].next = null;
    }

    private static void initLabels()
    {
    	discardAfterUse = true;
        cursor = new GameScreen( loadResource( 0x200030B ) );
      
        labels[0] = readString(0x21FF013B);
        labels[1] = readString(0x21FF010E);
        labels[2] = readString(0x21FF0141);
        labels[3] = readString(0x21FF011C);
        labels[4] = readString(0x21FF013E);
        labels[5] = readString(0x21FF013F);
        labels[6] = readString(0x21FF013C);
        labels[7] = readString(0x21FF013D);
        labels[8] = readString(0x21FF011B);
        labels[9] = readString(0x21FF011D);
        labels[10]= readString(0x21FF0140);
        discardAfterUse = false;

        for ( int i = 0; i < leftSlides.length; i++ )
        {
            leftSlides[i] = new Ramp();
            panelsRight[i] = new Ramp();
        }
    }

private static void showDialog( boolean upgrade )
    {
        resetFlags();
        dialogOpen = true;
        dialogDone = false;
        anim_time = 0;
        setScreenState( upgrade ? 1 : 0 );             
        scoreText = String.valueOf( score );
        animateDialog( 0, true );
    }

    private static void animateDialog( int type, boolean openDialog )
    {
        int cursorH = cursor.getHeight2();
        int labelOffY = cursorH + ( cursorH / 2 );
        if ( type == 0 )
        {
            dialog.setup( 0, labelOffY, 50, 0 );
        }
        else if ( type == 1 )
        {
            dialog.setup( labelOffY, 0, 50, 0 );
        }

        if ( !openDialog )
            dialog.finish();
    }

    private static void setScreenState(int m)
    {
    	messageIndex=m;
        captionWrap = false;
        messageTimer = 0;
        captionDone = false;
        switch ( messageIndex )
        {
            case 0:
            case 1:
            case 4:
            case 5:
            case 7:
            case 10:
            {
                int textW = ( screenHeight3 - measureText( labels[messageIndex] ) ) / 2;
                int alphaY = -lineHeight;
                int scrollTextY = ( screenHeight2 - lineHeight ) / 2;
                String caption = labels[messageIndex];
                // every character of the caption starts one line above the screen
                captionDone = false;
                captionTimer = 0;
                captionStep = 0;
                captionText = caption;
                captionY = scrollTextY << 10;
                captionX = textW;
                for ( int i = 0; i < caption.length(); i++ )
                {
                    charY[i] = alphaY << 10;
                    charSpeed[i] = 200 << 10;
                    charActive[i] = true;
                }
                pageMode = 0;
                return;
            }
                
            case 2:
            {
                int scoreWidthL = measureText( labels[messageIndex] );
                int scoreWidthR = measureText( scoreText );
                Ramp.setupChainEase( leftSlides, -scoreWidthL, screenHeight3, 300 );  
                Ramp.setupChainEase( panelsRight, -scoreWidthR, screenHeight3, 400 );
                pageMode = 2;
                return;
            }
                
            case 3:
            case 8:
            case 9:
            {
                computeLayout( pageBox );
                pageBox.y = cursor.getHeight2() * 2;
                pageBox.h -= pageBox.y * 2;
                layoutText( labels[messageIndex], pageBox, false, false, true );  
                isLastPage = true;
                Ramp.setupChain( leftSlides, -screenHeight3, 0, 700, 0 );
                textXBase = leftSlides[0].getValue();
                pageMode = 1;
                return;
            }
                
            case 11:
            case 12:
                if ( messageIndex == 11 ){
                    animateDialog( 1, true );
                }
                else
                    dialogDone = true;
    
                pageMode = -1;
                break;
            default:
                break;
            }        
    }

  
    private static void nextState()
    {
        boolean shouldSkip = false;

        if ( messageIndex == 0 || messageIndex == 1 )
        {
            messageIndex = 5;
        }
        else if ( messageIndex == 5 )   
        {
            messageIndex = 4;
        }
        else if ( messageIndex == 4 )  
        {
        	messageIndex = 3;
        }
        else if ( messageIndex == 3 )   
        {
        	messageIndex = 2;
        }
        else if ( messageIndex == 2 )   
            messageIndex = 7;
        else if ( messageIndex == 7 )    
        	messageIndex = 8;
        else if ( messageIndex == 8 )   
        	messageIndex = 9;
        else if ( messageIndex == 9 )   
        	messageIndex = 11;
        else if ( messageIndex == 10 )   
        	messageIndex = 12;

        if ( messageIndex == 5 && !showPageFive )   
            shouldSkip = true;
        else if ( messageIndex == 4 && !showPageFour )
            shouldSkip = true;
        else if ( messageIndex == 7 && !showPageSeven )
            shouldSkip = true;
        else if ( messageIndex == 8 && !showPageEight )
            shouldSkip = true;
        else if ( messageIndex == 9 && !showPageNine )
            shouldSkip = true;
        else if ( messageIndex == 3 && !showPageThree )
            shouldSkip = true;
        else if ( messageIndex == 2 && score == 0 )
            shouldSkip = true;

        if ( shouldSkip )
            nextState();
        else
        	setScreenState(messageIndex);
    }

}
