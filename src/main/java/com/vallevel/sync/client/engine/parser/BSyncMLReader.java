/*
 * Turns a WBXML-encoded SyncML message into typed command objects and hands each finished one to
 * an ISyncHandler. The WbXmlParser built in parse() calls back startTag, endTag, onText and
 * onBinary. startTag wraps each element it knows in a TObject and pushes the enclosing one on the
 * inherited stack. endTag pops it and attaches the child to its parent, or delivers a top-level
 * command and clears current. Text is routed by the current object's tag together with currentTag,
 * and DevInf content is forwarded to BDevInfReader and BDevInfPropertyReader. The current/stack
 * pair, currentTag and the inDataTag/inItemTag flags are state shared by all callbacks, so they
 * depend on the parser firing them in document order.
 */
package com.vallevel.sync.client.engine.parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * This reader analyze the content of a SyncML DS message coded in WBXML.<br>
 * Each command read is handed to an {@link ISyncHandler}; DevInf content is passed on
 * to the dedicated DevInf readers.<br>
 */
public class BSyncMLReader extends BSyncMLCommonReader implements IWbXmlEvent {

  /**
   * Set to <code>true</code> when a StartSync has been handed to the handler as the first
   * command inside it began.<br>
   * This field avoid to handle the StartSync twice (when its first command starts and when
   * the StartSync itself closes).<br>
   */
  protected boolean startSyncHandled ;

  /**
   * The handler object that will be notified each time a DS atom has been unmarshelled
   */
  protected ISyncHandler handler ;

  /**
   * Set to <code>true</code> when tag 15 is read and reset when a new SyncHdr starts.<br>
   * This information is given to the handler when the body of the message closes.
   */
  protected boolean isFinal ;

  /** Local array for binary content */
  protected byte[] inputBytes ;

  /** Input size determined prior to parse */
  protected int inputLength ;

  /** Inputstream */
  protected InputStream inputStream ;

  /** Stream handed back to the parser for the data of the item whose source matches it */
  protected TOutputStream outputStream ;

  /** Flag set while the parser is inside a Data tag */
  protected boolean inDataTag ;

  /** Flag set while the parser is inside an Item tag */
  protected boolean inItemTag ;

 /**
  * Default constructor for a reader
  * @param handler the handler notified of each command read
  */
 public BSyncMLReader(ISyncHandler handler)
 {
   super() ;
   this.handler = handler ;
 }

  /**
   * Set the output stream to write inputstream into
   * @param stream where to write data of the item whose source matches the stream
   */
  public final void setOutputStream( TOutputStream stream)
  {
    // The stream is compared by locUri against item sources in startTag and the field is set to
    // null there on a mismatch, so it has to be set again before a later parse that needs it.
    this.outputStream = stream ;
  }

  /**
   * Set the raw bytes to parse
   * @param in SyncML DS message formatted in WBXML.
   * @param inLength size of the bytes to read
   * @see #parse()
   */
  public final void setInput( byte[] in, int inLength)
  {
    // Byte input takes precedence in parse(): once set, inputStream is not read.
    this.inputBytes = in ;
    this.inputLength = inLength ;
  }

  /**
   * Starts the parsing of the bytes previously set, or else of the input stream
   * @throws IOException if an I/O error occurs during the parsing
   * @see #setInput( byte[], int)
   */
  public final void parse() throws IOException
  {
    // A new parser per call, with this reader as the event sink and the SyncML tag table for
    // decoding.
    WbXmlParser p = new WbXmlParser( this, SYNCMLENUM.ELEMENT_TAGS) ;
    // Bytes win when both inputs are set; if neither is set, nothing is parsed and the handler
    // receives no call.
    if( inputBytes != null)
    {
      p.parse( inputBytes, inputLength) ;
      return ;
    }
    // The stream path passes inputLength to the parser as well, so it must match the stream's
    // content size.
    if( inputStream != null)
    {
      p.parse( inputStream, inputLength) ;
    }
  }

  @Override
  public final TOutputStream startTag( int p, int x) throws IOException
  {
    // decodeTag folds the code page p and token x into one tag number; 0 is returned for tags the
    // reader does not know, and those return null without touching currentTag.
    int tag = SYNCMLENUM$TagTable.decodeTag( p, x) ;
    TOutputStream stream = null ;
    if( tag == 0)
    {
      return stream ;
    }
    switch( tag)
    {
      case 42 :
        // The header is a top-level object and is not pushed. Each new header also resets the
        // body's isFinal flag.
        this.current = new TObject( new TSyncHeader(), tag) ;
        this.isFinal = false ;
        break ;
      // Tags 45, 37, 119 and 120 each open a TSourceTarget under the current object; endTag picks
      // by the closing tag which field of the parent receives it.
      case 45 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TSourceTarget(), tag) ;
        break ;
      case 37 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TSourceTarget(), tag) ;
        break ;
      case 119 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TSourceTarget(), tag) ;
        break ;
      case 120 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TSourceTarget(), tag) ;
        break ;
      // Tag 15 creates no object and pushes nothing; the flag is reported when tag 41 closes.
      case 15 :
        isFinal = true ;
       break ;
      // Pushed so that the credential can be attached at its close; endTag attaches it only under
      // tag 42.
      case 11 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TCredential(), tag) ;
        break ;
      // Meta is pushed so that its close can copy selected fields into whichever command, item or
      // header encloses it.
      case 23 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TMetaInf(), tag) ;
        break ;
      // Top-level commands replace current without pushing, so the stack holds only their nested
      // children while they are read.
      case 2 :
        this.current = new TObject( new TAlert(), tag) ;
        break ;
      case 28 :
        this.current = new TObject( new TPut(), tag) ;
        break ;
      case 16 :
        this.current = new TObject( new TGet(), tag) ;
        break ;
      case 31 :
        this.current = new TObject( new TResults(), tag) ;
        break ;
      case 39 :
        this.current = new TObject( new TStatus(), tag) ;
        break ;
      // Only the flag changes and current stays on the enclosing object, so Data text is later
      // routed by that object's tag together with currentTag 12.
      case 12 :
        this.inDataTag = true ;
        // Hands the output stream back for the data of an Add, Replace or Results item
        // whose source matches the stream; a stream that does not match is dropped
        TOutputStream out = this.outputStream ;
        // The lookup needs a stream with both locUri and output set and an enclosing object on the
        // stack; otherwise stream stays null and the parser gets null back.
        if( out != null && out.locUri != null && this.outputStream.output != null && stack.size() > 0)
        {
          TObject parent = stack.peek() ;
          // isAssignableFrom is called on the runtime class, so this branch matches when that
          // class is TSyncCmd or one of its supertypes.
          if( parent.value.getClass().isAssignableFrom( TSyncCmd.class)
              && current.value != null && current.value.getClass().isAssignableFrom( TItem.class))
          {
            // Codes 4 and 8 are the TSyncCmd codes created for tags 29 and 1. Example: an item
            // whose source locUri is "a" with a stream locUri of "a" gets the stream back; with
            // "b" the field is nulled instead.
            if( (((TSyncCmd) parent.value).command == 4 || ((TSyncCmd) parent.value).command == 8)
                && ((TItem) current.value).source != null
                && ((TItem) current.value).source.locUri != null)
            {
              if( ((TItem) current.value).source.locUri.equals( this.outputStream.locUri))
              {
                stream = this.outputStream ;
              }
              else
              {
                // Once cleared, later Data tags in the same parse get no stream, even for items
                // whose source would match.
                this.outputStream = null ;
              }
            }
          }
          else if( parent.value.getClass().isAssignableFrom( TResults.class)
              && current.value != null && current.value.getClass().isAssignableFrom( TItem.class)
              && ((TItem) current.value).source != null
              && ((TItem) current.value).source.locUri != null)
          {
            // Under a TResults the item source is matched the same way, without any command-code
            // check.
            if( ((TItem) current.value).source.locUri.equals( this.outputStream.locUri))
            {
              stream = this.outputStream ;
            }
            else
            {
              this.outputStream = null ;
            }
          }
        }
        break ;
      // inItemTag together with inDataTag makes onBinary store raw bytes instead of routing them
      // as text.
      case 17 :
        this.inItemTag = true ;
       this.stack.push( this.current) ;
       this.current = new TObject( new TItem(), tag) ;
        break ;
      // Tag 101 only flags an item that is current; anywhere else it is ignored.
      case 101 :
        if( current != null && current.value.getClass().isAssignableFrom( TItem.class))
        {
          ((TItem) current.value).moreData = true ;
        }
        break ;
      // Tag 21 builds a TMap; its close assembles mapItems from the collected children without a
      // handler call.
      case 21 :
        this.current = new TObject( new TMap(), tag) ;
        break ;
      // Pushed so that its close can add the map item to the map's children.
      case 22 :
        this.stack.push( this.current) ;
        this.current = new TObject( new TMapItem(), tag) ;
        break ;
      // Casts current to TMetaInf, so tag 108 is expected directly inside a tag-23 element.
      case 108 :
        ((TMetaInf) current.value).fieldLevel = true ;
        break ;
      // Outside a DevInf reader, a new property reader is pushed unless one is already current, so
      // repeated 109 tags feed the same reader; under tag 70 the tag is forwarded to the DevInf
      // reader instead.
      case 109 :
        if( this.current != null && this.current.tag != 70)
        {
          if( this.current.tag != 109)
          {
            this.stack.push( this.current) ;
            this.current = new TObject( new BDevInfPropertyReader(), tag) ;
          }
          ((BDevInfPropertyReader) this.current.value).startTag( tag) ;
        }
        else if( this.current != null && this.current.tag == 70)
        {
          ((BDevInfReader) this.current.value).startTag( tag) ;
        }
        break ;
      // Tags 1, 29, 13 and 121 open a TSyncCmd with codes 8, 4, 3 and 14. A StartSync that is
      // still current is delivered first, because the command replaces current without pushing it.
      case 1 :
          if( current != null && current.value.getClass().isAssignableFrom( TStartSync.class))
          {
            this.handler.handleStartSync( (TStartSync) this.current.value) ;
            // Marks the StartSync as delivered so that tag 40's close does not deliver it again.
            this.startSyncHandled = true ;
          }
        this.current = new TObject( new TSyncCmd( 8), tag) ;
          break ;
      case 29 :
          if( current != null && current.value.getClass().isAssignableFrom( TStartSync.class))
          {
            this.handler.handleStartSync( (TStartSync) this.current.value) ;
            this.startSyncHandled = true ;
          }
        this.current = new TObject( new TSyncCmd( 4), tag) ;
        break ;
      case 13 :
          if( current != null && current.value.getClass().isAssignableFrom( TStartSync.class))
          {
            this.handler.handleStartSync( (TStartSync) this.current.value) ;
            this.startSyncHandled = true ;
          }
        this.current = new TObject( new TSyncCmd( 3), tag) ;
        break ;
      case 121 :
          if( current != null && current.value.getClass().isAssignableFrom( TStartSync.class))
          {
            this.handler.handleStartSync( (TStartSync) this.current.value) ;
            this.startSyncHandled = true ;
          }
        this.current = new TObject( new TSyncCmd( 14), tag) ;
        break ;
      // A fresh StartSync clears the flag, so its own close delivers it if no command inside it
      // did.
      case 40 :
        this.current = new TObject( new TStartSync(), tag) ;
        this.startSyncHandled = false ;
        break ;
      // Tag 36 marks the object on top of the stack; inside an item that is the enclosing
      // TSyncCmd, which the item pushed.
      case 36 :
        if( stack != null && stack.size()>0)
        {
          TObject s = stack.peek() ;
          if( s.value.getClass().isAssignableFrom( TSyncCmd.class))
          {
            ((TSyncCmd) s.value).softDelete = true ;
          }
        }
        break ;

      default:
        // Any other tag belongs to the DevInf being read, if any
        if( this.current != null)
        {
          if( this.current.tag == 70)
          {
            ((BDevInfReader) this.current.value).startTag( tag) ;
          }
          else if( this.current.tag == 109)
          {
            ((BDevInfPropertyReader) this.current.value).startTag( tag) ;
          }
        }
        break ;
    }
    // currentTag remembers the last opened tag so the appliers know which field text belongs to; a
    // nested start tag overwrites it and endTag resets it to 0.
    this.currentTag = tag ;
    return stream ;
  }

  @Override
  public final void endTag( int p, int x) throws IOException
  {
    // Unknown tags decode to 0 and are ignored, leaving currentTag and the flags unchanged.
    int tag = SYNCMLENUM$TagTable.decodeTag( p, x) ;
    if( tag == 0)
    {
      return ;
    }
    switch( tag)
    {
      // The header was never pushed, so it is delivered and current becomes null with no pop.
      case 42 :
        this.handler.handleSyncHeader( (TSyncHeader) this.current.value) ;
        this.current = null ;
        break ;
      // The parent's tag chooses which object's target receives the TSourceTarget. Example: inside
      // an item (tag 17), TItem.target is set and the item becomes current again.
      case 45 :
        {
          TObject parent = this.stack.pop() ;
          switch( parent.tag)
          {
            case 17 :
              ((TItem) parent.value).target = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 40 :
              ((TStartSync) parent.value).target = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 42 :
              ((TSyncHeader) parent.value).target = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 21 :
              ((TMap) parent.value).target = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 22 :
              ((TMapItem) parent.value).target = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
          }
        }
        break ;
      // Same as for the target, but fills the parent's source field.
      case 37 :
        {
          TObject parent = this.stack.pop() ;
          switch( parent.tag)
          {
            case 17 :
              ((TItem) parent.value).source = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 40 :
              ((TStartSync) parent.value).source = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 42 :
              ((TSyncHeader) parent.value).source = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 21 :
              ((TMap) parent.value).source = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
            case 22 :
              ((TMapItem) parent.value).source = (TSourceTarget) current.value ;
              this.current = parent ;
              break ;
          }
        }
        break ;
      // The parent-location fields exist only on items, so just tag 17 is handled.
      case 119 :
        {
          TObject parent = this.stack.pop() ;
          if( parent.tag == 17)
          {
            ((TItem) parent.value).sourceParent = (TSourceTarget) current.value ;
            this.current = parent ;
          }
        }
        break ;
      case 120 :
        {
          TObject parent = this.stack.pop() ;
          if( parent.tag == 17)
          {
            ((TItem) parent.value).targetParent = (TSourceTarget) current.value ;
            this.current = parent ;
          }
        }
        break ;
      // The credential is attached only when the header encloses it.
      case 11 :
        {
          TObject parent = this.stack.pop() ;
          if( parent.tag == 42)
          {
            ((TSyncHeader) parent.value).credential = (TCredential) this.current.value ;
            this.current = parent ;
          }
        }
        break ;
        // The parent's tag decides which meta fields are copied. size, emi, maxMsgSize and
        // maxObjSize go through Integer.parseInt, so non-numeric text throws NumberFormatException
        // out of endTag.
        case 23 :
          {
            TObject parent = this.stack.pop() ;
            switch( parent.tag)
            {
              // Tags 1 and 29 take type, version, field-level flag, size and emi; the type and
              // version are later inherited by items without their own meta.
              case 1 :
              case 29 :
                ((TSyncCmd) parent.value).metaType = ((TMetaInf) current.value).type ;
                ((TSyncCmd) parent.value).metaVersion = ((TMetaInf) current.value).version ;
                ((TSyncCmd) parent.value).fieldLevel = ((TMetaInf) current.value).fieldLevel ;
                if( ((TMetaInf) current.value).size != null)
                {
                  ((TSyncCmd) parent.value).size = Integer.parseInt( ((TMetaInf) current.value).size) ;
                }
                if( ((TMetaInf) current.value).emi != null)
                {
                  ((TSyncCmd) parent.value).emi = Integer.parseInt( ((TMetaInf) current.value).emi) ;
                }
                break ;
              case 11 :
                ((TCredential) parent.value).type = ((TMetaInf) current.value).type ;
                ((TCredential) parent.value).format = ((TMetaInf) current.value).format ;
                break ;
              // Tags 13 and 121 take only type and version.
              case 13 :
              case 121 :
                ((TSyncCmd) parent.value).metaType = ((TMetaInf) current.value).type ;
                ((TSyncCmd) parent.value).metaVersion = ((TMetaInf) current.value).version ;
                break ;
              case 31 :
                ((TResults) parent.value).meta = (TMetaInf) current.value ;
                break ;
              // The header takes only maxMsgSize from its meta.
              case 42 :
                if( ((TMetaInf) current.value).maxMsgSize != null)
                {
                  ((TSyncHeader) parent.value).maxMsgSize = Integer.parseInt( ((TMetaInf) current.value).maxMsgSize) ;
                }
                break ;
              case 16 :
                ((TGet) parent.value).type = ((TMetaInf) current.value).type ;
                break ;
              case 17 :
                ((TItem) parent.value).meta = (TMetaInf) current.value ;
                break ;
              case 28 :
                ((TPut) parent.value).type = ((TMetaInf) current.value).type ;
                break ;
              case 39 :
                ((TStatus) parent.value).meta = (TMetaInf) current.value ;
                break ;
              case 40 :
                if( ((TMetaInf) current.value).maxObjSize != null)
                {
                  ((TStartSync) parent.value).maxObjSize = Integer.parseInt( ((TMetaInf) current.value).maxObjSize) ;
                }
                if( ((TMetaInf) current.value).size != null)
                {
                  ((TStartSync) parent.value).size = Integer.parseInt( ((TMetaInf) current.value).size) ;
                }
                break ;
              default:
                break ;
            }
            // Unlike source and target, current is restored here whatever the parent's tag,
            // including tags the switch ignores.
            this.current = parent ;
          }
          break ;
      // Children are the items added at each tag-17 close. They are copied into the array and
      // cleared before delivery, and current becomes null because a top-level command has no
      // parent.
      case 2 :
        ((TAlert) current.value).items = new TItem[ current.children.size()] ;
        current.children.toArray( ((TAlert) current.value).items) ;
        current.children.clear() ;
        this.handler.handleAlert( (TAlert) current.value) ;
        current = null ;
        break ;
      // A Put's item was already consumed at its tag-17 close, so it is delivered as is.
      case 28 :
        this.handler.handlePut( (TPut) current.value) ;
        current = null ;
        break ;
      case 16 :
        int siGet = current.children.size() ;
        ((TGet) current.value).items = new TItem[siGet] ;
        for( int i = 0 ; i < siGet ; i++)
        {
          ((TGet) current.value).items[i] = (TItem) current.children.get( i) ;
        }
        current.children.clear() ;
        this.handler.handleGet( (TGet) current.value) ;
        current = null ;
        break ;
      // Each item's data is parsed as DevInf when either the results meta type or the first item's
      // meta type is the DevInf WBXML type. Example: two items under such a results meta each get
      // a TDevInf if their data is non-null; an item with null data gets none.
      case 31 :
        final int countItems = current.children.size() ;
        ((TResults) current.value).items = new TItem[countItems] ;
        for( int i = 0 ; i < countItems ; i++)
        {
          ((TResults) current.value).items[i] = (TItem) current.children.get( i) ;
          if( (((TResults) current.value).meta != null && ((TResults) current.value).meta.type != null
              && ((TResults) current.value).meta.type.equals( "application/vnd.syncml-devinf+wbxml") )
              || (((TResults) current.value).items != null && ((TResults) current.value).items.length>0
              && ((TResults) current.value).items[0] !=null
              && ((TResults) current.value).items[0].meta != null && ((TResults) current.value).items[0].meta.type != null
              && ((TResults) current.value).items[0].meta.type.equals( "application/vnd.syncml-devinf+wbxml")))
          {
            if(  ((TResults) current.value).items[i].data != null)
            {
              ((TResults) current.value).items[i].devInf = new TDevInf() ;
              new BDevInfReader( ((TResults) current.value).items[i].devInf).parse( ((TResults) current.value).items[i].data,
                  ((TResults) current.value).items[i].data.length) ;
            }
          }
        }
        current.children.clear() ;
        this.handler.handleResults( (TResults) current.value) ;
        current = null ;
        break ;
      case 39 :
        ((TStatus) current.value).items = new TItem[current.children.size()] ;
        current.children.toArray( ((TStatus) current.value).items) ;
        current.children.clear() ;
        this.handler.handleStatus( (TStatus) current.value) ;
        current = null ;
        break ;
      // This element has no content, so its close marks whichever command is current; other tags
      // and a null current leave everything unchanged.
      case 26 :
        if( current != null)
        {
          switch( current.tag)
          {
            case 28 :
              ((TPut) current.value).noResp = true ;
              break ;
            case 16 :
              ((TGet) current.value).noResp = true ;
              break ;
            case 31 :
              ((TResults) current.value).noResp = true ;
              break ;
            case 2 :
              ((TAlert) current.value).noResp = true ;
              break ;
            case 40 :
              ((TStartSync) current.value).noResp = true ;
              break ;
            case 42 :
              ((TSyncHeader) current.value).noResp = true ;
              break ;
          }
        }
       break ;
      // Reports the flag set by tag 15; the handler gets false when no tag 15 appeared since the
      // last tag 42.
      case 41 :
        this.handler.handleSyncBodyEnd( this.isFinal) ;
        break ;
      // When a DevInf reader wraps the data, its wrapper is popped and discarded; a property
      // reader's result is stored in the enclosing item. When an item is current, only the flag
      // below changes.
      case 12 :
        if( current.tag == 70)
        {
          current = this.stack.pop() ;
        }
        else if( current.tag == 109)
        {
          TObject parent = this.stack.pop() ;
          if( parent.value.getClass().isAssignableFrom( TItem.class))
          {
            ((TItem) parent.value).property = ((BDevInfPropertyReader) current.value).getProperty() ;
          }
          current = parent ;
        }
       break ;
      // Items under list commands are kept in the parent's children until the parent's own close.
      // Under tag 28 the item's source is copied and its data is parsed straight into the put's
      // devInf.
      case 17 :
        {
          TObject parent = this.stack.pop() ;
          switch( parent.tag)
          {
            case 1 :
            case 2 :
            case 13 :
            case 16 :
            case 29 :
            case 31 :
            case 39 :
            case 121 :
              parent.children.add( current.value) ;
              current = parent ;
              break ;
            case 28 :
              ((TPut) parent.value).source = ((TItem) current.value).source ;
              if( ((TItem) current.value).data != null)
              {
                new BDevInfReader( ((TPut) parent.value).devInf).parse( ((TItem) current.value).data,
                    ((TItem) current.value).data.length) ;
              }
              current = parent ;
              break ;
            default:
              break ;
          }
        }
       break ;
      // Collects the map items added at each tag-22 close into the array; current stays on the
      // map.
      case 21 :
        int siMap = current.children.size() ;
        ((TMap) current.value).mapItems = new TMapItem[siMap] ;
        for( int i = 0 ; i < siMap ; i++)
        {
          ((TMap) current.value).mapItems[i] = (TMapItem) current.children.get( i) ;
        }
        current.children.clear() ;
       break ;
      // Adds the finished map item to the map's children and makes the map current again.
      case 22 :
        {
          TObject parent = this.stack.pop() ;
          parent.children.add( this.current.value) ;
          current = parent ;
        }
       break ;
      default:
        // Any other tag belongs to the DevInf being read, if any
        if( current != null)
        {
          switch( current.tag)
          {
          case 70 :
            ((BDevInfReader) current.value).endTag( tag) ;
            break ;
          case 109 :
            ((BDevInfPropertyReader) current.value).endTag( tag) ;
            break ;
          }
        }
        break;

      // Items without meta get one, and a missing type or version is inherited from the command's
      // values copied at its tag-23 close. Example: a command meta type "text/plain" with an item
      // lacking meta ends with item.meta.type "text/plain".
      case 1 :
      case 29 :
      case 13 :
      case 121 :
        int si = current.children.size() ;
        ((TSyncCmd) current.value).items = new TItem[si] ;
        for( int i = 0 ; i < si ; i++)
        {
          ((TSyncCmd) current.value).items[i] = (TItem) current.children.get( i) ;
          // Items without their own meta take the type and version of the command
          if( ((TSyncCmd) current.value).items[i].meta == null)
          {
            ((TSyncCmd) current.value).items[i].meta = new TMetaInf() ;
          }
          if( ((TSyncCmd) current.value).items[i].meta.type == null)
          {
            ((TSyncCmd) current.value).items[i].meta.type = ((TSyncCmd) current.value).metaType ;
          }
          if( ((TSyncCmd) current.value).items[i].meta.version == null)
          {
            ((TSyncCmd) current.value).items[i].meta.version = ((TSyncCmd) current.value).metaVersion ;
          }
        }
        current.children.clear() ;
        this.handler.handleSyncCmd( (TSyncCmd) current.value) ;
        current = null ;
        break ;
      // The StartSync is delivered here only if no command inside it delivered it, then the end of
      // the sync is reported.
      case 40 :
        if( !this.startSyncHandled)
        {
          this.handler.handleStartSync( (TStartSync) this.current.value) ;
        }
        this.handler.handleEndSync() ;
        this.current = null ;
        break ;
    }
    // Clearing currentTag stops text after a close from being assigned to the field of the last
    // opened tag.
    this.currentTag = 0 ;
    if( tag == 12)
    {
       this.inDataTag = false ;
    }
    else
    {
      if( tag == 17)
      {
        this.inItemTag = false ;
      }
    }
  }

  @Override
  public final boolean onText( String t) throws IOException
  {
    // Empty content is ignored
    if( t == null || t.length() <= 0)
    {
      return false ;
    }
    // Non-empty text is routed by the current object's tag; false is returned on both paths.
    dispatchText( t) ;
    return false ;
  }

  /** Binary content handler */
  @Override
  public final void onBinary( byte[] c) throws IOException
  {
    // Empty content is ignored
    if( c == null || c.length <= 0)
    {
      return ;
    }
    // Binary inside both an Item and a Data tag is kept as raw bytes for the item. DevInf readers
    // get it decoded with the platform default charset, and anywhere else it is turned into a
    // string and routed as text.
    if( inItemTag && inDataTag)
    {
      // A DevInf or property reader opened inside the data takes precedence; when the item itself
      // is current, the bytes are stored unchanged.
      switch( current.tag)
      {
        case 17 :
          applyItemBytes( c) ;
          break ;
        case 70 :
          ((BDevInfReader)(current.value)).setText( new String( c)) ;
          break ;
        case 109 :
          ((BDevInfPropertyReader)(current.value)).setText( new String( c)) ;
          break ;
      }
    }
    else
    {
      dispatchText( new String( c)) ;
    }
  }

  /**
   * Dispatches the String value depending on the tag the parser is in
   * @param content is the unmutable String object corresponding to the value of the data
   */
  private void dispatchText( String content)
  {
    // Text arriving when no object is current, such as between top-level commands, is dropped.
    if( current == null )
    {
      return ;
    }
    // current.tag picks the applier and each applier then uses currentTag to pick the field, so
    // the same tag number means different fields under different objects.
    switch( current.tag)
    {
    case 42 :
      applyHeaderText( content) ;
      break ;

    case 37 :
    case 45 :
    case 119 :
    case 120 :
    applyLocationText( content) ;
      break;
    case 11 :
    applyCredentialText( content) ;
      break ;

    case 23 :
    applyMetaText( content) ;
      break ;

    case 2 :
    applyAlertText( content) ;
      break ;

    case 28 :
    applyPutText( content) ;
      break ;

    case 16 :
    applyGetText( content) ;
      break ;

    case 31 :
    applyResultsText( content) ;
      break ;

    case 39 :
    applyStatusText( content) ;
        break ;

    case 70 :
        ((BDevInfReader) current.value).setText( content) ;
        break ;

    case 109 :
        ((BDevInfPropertyReader) current.value).setText( content) ;
      break ;

    case 1 :
    case 29 :
    case 13 :
    case 121 :
      applySyncCmdText( content) ;
      break ;

    case 21 :
      applyMapText( content) ;

      break ;

    case 40 :
    applyStartSyncText( content) ;
      break ;
    // Item text is turned into bytes with the platform default charset and stored only if it sits
    // in a Data tag.
    case 17 :
    applyItemBytes( content.getBytes()) ;
      break ;
    }
  }

  private void applyItemBytes( byte[] bytes)
  {
    // Only Data content is stored, and the assignment replaces any earlier value for the same
    // item.
    if (this.currentTag == 12)
    {
      ((TItem) current.value).data = bytes ;
    }
  }

  private void applyLocationText( String tagContent)
  {
    // currentTag 19 fills locName and 20 fills locUri; text of any other child is ignored.
    switch ( this.currentTag)
    {
      case 19 : ((TSourceTarget) current.value).locName = tagContent ; break ;
      case 20 : ((TSourceTarget) current.value).locUri = tagContent ; break ;
    }
  }

  private void applyResultsText( String tagContent)
  {
    // Numeric fields go through Integer.parseInt and throw NumberFormatException on non-digit
    // text; targetRef is kept as a string.
    switch ( this.currentTag)
    {
      case 8 : ((TResults) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
      case 9 : ((TResults) current.value).cmdRef = Integer.parseInt( tagContent) ; break ;
      case 25 : ((TResults) current.value).msgRef = Integer.parseInt( tagContent) ; break ;
      case 46 : ((TResults) current.value).targetRef = tagContent ;break ;
    }
  }

  private void applyPutText( String tagContent)
  {
    switch ( this.currentTag)
    {
      case 8 : ((TPut) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
    }
  }

  private void applyStartSyncText( String tagContent)
  {
    switch ( this.currentTag)
    {
      // Tag 100 fills numberOfChanges as an integer next to the command id.
      case 8 : ((TStartSync) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
      case 100 : ((TStartSync) current.value).numberOfChanges = Integer.parseInt( tagContent) ; break ;
    }
  }

  private void applyAlertText( String tagContent)
  {
    switch ( this.currentTag)
    {
      case 8 : ((TAlert) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
      // Tag 12 inside an alert is read as its integer code.
      case 12 : ((TAlert) current.value).code = Integer.parseInt( tagContent) ; break ;
    }
  }

  private void applyMapText( String tagContent)
  {
    switch ( this.currentTag)
    {
      case 8 : ((TMap) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
    }
  }

  private void applyStatusText( String tagContent)
  {
    // Tag 7 is converted with PARSERENUM$SyncCmd.codeOf; the references 38 and 46 stay strings,
    // and the other fields are parsed as integers.
    switch ( this.currentTag)
    {
      case 8 : ((TStatus) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
      case 9 : ((TStatus) current.value).cmdRef = Integer.parseInt( tagContent) ;break ;
      case 38 : ((TStatus) current.value).sourceRef = tagContent ; break ;
      case 7 : ((TStatus) current.value).cmd = PARSERENUM$SyncCmd.codeOf( tagContent) ; break;
      case 46 : ((TStatus) current.value).targetRef = tagContent ; break ;
      case 12 : ((TStatus) current.value).code = Integer.parseInt( tagContent) ;break ;
      case 25 : ((TStatus) current.value).msgRef = Integer.parseInt( tagContent) ;break ;
    }
  }

  private void applyGetText( String tagContent)
  {
    switch ( this.currentTag)
    {
      case 8 : ((TGet) current.value).cmdId = Integer.parseInt( tagContent) ; break ;
    }
  }

  /**
   * Meta fields are all kept as strings; numeric ones are converted at the tag-23 close in endTag,
   * according to the enclosing tag.
   */
  private void applyMetaText( String tagContent)
  {
    switch ( this.currentTag)
    {
      case 63 : ((TMetaInf) current.value).type = tagContent ; break;
      case 59 : ((TMetaInf) current.value).nextAnchor = tagContent ; break;
      case 62 : ((TMetaInf) current.value).size = tagContent ; break;
      case 50 : ((TMetaInf) current.value).emi = tagContent ; break;
      case 54 : ((TMetaInf) current.value).lastAnchor = tagContent ; break;
      case 60 : ((TMetaInf) current.value).nextNonce = tagContent ;break ;
      case 51 : ((TMetaInf) current.value).format = tagContent; break;
      case 102 : ((TMetaInf) current.value).maxObjSize = tagContent; break ;
      case 56 : ((TMetaInf) current.value).maxMsgSize = tagContent ; break ;
      case 64 : ((TMetaInf) current.value).version = tagContent; break ;
    }
  }

  private void applyCredentialText( String tagContent)
  {
    // Only tag 12 content is stored, as the credential data string.
    if( this.currentTag == 12)
    {
      ((TCredential) current.value).data = tagContent ;
    }
  }

  private void applySyncCmdText( String tagContent)
  {
    // Only the command id is read from text; other values come from meta and items.
    if( this.currentTag == 8)
    {
      ((TSyncCmd) current.value).cmdId = Integer.parseInt( tagContent) ;
    }
  }

  private void applyHeaderText( String tagContent)
  {
    // Only msgId is converted to an integer; session id, response URI and both version strings are
    // kept as text.
    switch ( this.currentTag)
    {
      case 35 :
        ((TSyncHeader) current.value).sessionId = tagContent ; break;
      case 24 :
        ((TSyncHeader) current.value).msgId = Integer.parseInt( tagContent) ; break;
      case 30 :
        ((TSyncHeader) current.value).respUri = tagContent ;break;
      case 47 :
        ((TSyncHeader) current.value).verDtd = tagContent ; break ;
      case 48 :
        ((TSyncHeader) current.value).verProto = tagContent ; break ;
    }
  }
}
