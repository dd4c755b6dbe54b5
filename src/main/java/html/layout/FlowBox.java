/*
 * Arranges an element's child nodes into horizontal rows and draws them, possibly over several
 * calls when the space runs out. layout collects the children through the context and reads
 * alignment from attributes and style. It then keeps a flat children list when everything fits in
 * one row, or builds rows: nested FlowBoxes are grouped apart, adjacent text cells are merged, and
 * text is split when a group is wider than the window. After rows are built, children is null.
 * draw places nodes left to right with an alignment offset and stores firstRow when something does
 * not fit, so the next call resumes there; getHeight counts only the rows still to draw.
 */
package html.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import com.quadebex.common.util.StringUtils;

import dom.HtmlElement;

class FlowBox extends LayoutNode {
   final HtmlLayout context;
   /**
    * Flat list of nodes drawn side by side as one row; set to null once rows are built.
    */
   public ArrayList children;
   /**
    * List of rows, each an ArrayList of nodes; null when all content fits in a single row.
    */
   ArrayList rows;
   /**
    * Height of the tallest node in each row, in the same order as rows; draw and getHeight read it
    * from firstRow onward.
    */
   int rowHeights[];
   /**
    * draw adds half the free width when this is 1 and all of it when this is 2; 0 adds no offset.
    */
   public int align;
   public Color background = null;
   public boolean wrap = true;
   /**
    * When set and there is no valign attribute, vertical alignment becomes 0.
    */
   public boolean stretch = false;

   public FlowBox(HtmlLayout c) {
      super(c);
      this.context = c;
      this.children = new ArrayList();
      this.rows = null;
      this.rowHeights = null;
      this.align = 0;
   }

   /**
    * this.style is read here but not filled, so it must be populated before layout is called.
    */
   public final void layout(HtmlElement root, int windowWidth) {
      this.minWidth = windowWidth;
      // Defaults to 1 and is replaced by the valign attribute, by stretch, or by 0 when no height
      // is given.
      int verticalAlign = 1;
      // 세로 정렬 방식을 적용한다.
      if(!StringUtils.isEmpty(root.getAttribute("valign"))) {
         verticalAlign = HtmlLayout.verticalAlignOf(this.context, root.getAttribute("valign"));
      } else if(this.stretch) {
         verticalAlign = 0;
      } else {
         int height = 0;
         if(!StringUtils.isEmpty(root.getAttribute("height"))) {
            height = (int)Math.ceil(this.context.getSize(root.getAttribute("height")));
         }
         // A style height overrides the height attribute because it is checked second; if both are
         // missing or give 0, the alignment drops to 0.
         if(!StringUtils.isEmpty((String)this.style.get("height"))) {
            height = (int)Math.ceil(this.context.getSize((String)this.style.get("height")));
         }
         if(height == 0) {
            verticalAlign = 0;
         }
      }

      // 가로 정렬 방식을 적용한다.
      if(!StringUtils.isEmpty(root.getAttribute("align"))) {
         // Horizontal alignment uses the same mapping as valign, and a style text-align wins over
         // the align attribute because it is applied later.
         this.align = HtmlLayout.verticalAlignOf(this.context, root.getAttribute("align"));
      }
      if(!StringUtils.isEmpty((String)this.style.get("text-align"))) {
         this.align = HtmlLayout.verticalAlignOf(this.context, (String)this.style.get("text-align"));
      }
      // collectBlocks may return null, which is why child_count falls back to 0.
      this.children = this.context.collectBlocks(false, root, windowWidth, this.style);
      int row_width = 0;
      // child_count is taken before the unwrap below and is not updated afterwards; both branches
      // keep the count at 1.
      int child_count = this.children == null?0:this.children.size();
      int row_text_count;
      int i;
      // 자식이 하나뿐인 FlowBox 하나만 있으면 그 자식을 직접 가져온다.
      if(child_count == 1 && this.children.get(0) instanceof FlowBox) {
         FlowBox nestedBox = (FlowBox)this.children.get(0);
         if(nestedBox.children != null && nestedBox.children.size() == 1) {
            LayoutNode only_child = (LayoutNode)nestedBox.children.get(0);
            // A positive align on the nested box is pushed down to its only child so that
            // unwrapping does not lose it.
            if(nestedBox.align > 0) {
               if(only_child instanceof TextCellBase) {
                  ((TextCellBase)only_child).horizontalAlign = nestedBox.align;
               } else if(only_child instanceof FlowBox) {
                  ((FlowBox)only_child).align = nestedBox.align;
               }
            }

            this.children = new ArrayList();
            this.children.add(only_child);
         }
      }

      if(child_count > 0) {
         // A single text cell is stretched to the window width and refitted, and it takes the box
         // alignment only if it has none of its own; no rows are built.
         if(child_count == 1 && this.children.get(0) instanceof TextCellBase) {
            TextCellBase cell = (TextCellBase)this.children.get(0);
            cell.width = windowWidth;
            cell.fitHeight();
            if(cell.horizontalAlign == 0) {
               cell.horizontalAlign = this.align;
            }

            cell.verticalAlignment = verticalAlign;
            // An existing nonzero width is kept.
            if(this.width == 0) {
               this.width = windowWidth;
            }
         } else {
            // FlowBox 자식은 단독 그룹으로, 나머지 연속된 자식은 하나의 그룹으로 묶는다.
            ArrayList groups = new ArrayList();
            ArrayList run;
            if(this.children.size() > 0) {
               run = null;

               for(i = 0; i < this.children.size(); ++i) {
                  if(this.children.get(i) instanceof FlowBox) {
                     if(run != null) {
                        groups.add(run);
                     }

                     ArrayList single = new ArrayList();
                     single.add(this.children.get(i));
                     groups.add(single);
                     run = null;
                  } else {
                     if(run == null) {
                        run = new ArrayList();
                     }

                     run.add(this.children.get(i));
                  }
               }

               if(run != null) {
                  groups.add(run);
               }
            }

            this.rows = new ArrayList();

            // Each group adds one or more rows, in order.
            for(i = 0; i < groups.size(); ++i) {
               ArrayList group = (ArrayList)groups.get(i);
               int groupSize = group.size();
               int nonTextCount = 0;
               boolean[] isText = new boolean[groupSize];
               int groupWidth = 0;

               int k;
               for(k = 0; k < groupSize; ++k) {
                  LayoutNode node = (LayoutNode)group.get(k);
                  // The sum of the widths decides whether the group fits in one row.
                  groupWidth += node.width;
                  if(node instanceof TextCellBase) {
                     isText[k] = true;
                  } else {
                     ++nonTextCount;
                     isText[k] = false;
                  }
               }

               row_text_count = 0;
               TextCellBase pending = null;
               ArrayList cells;
               if(groupWidth > windowWidth) {
                  // The first text cell absorbs the others through mergeText, so the whole group
                  // becomes one cell and one row.
                  if(nonTextCount == 0) {
                     // 텍스트만 있으면 하나의 셀로 합친다.
                     cells = new ArrayList();
                     TextCellBase merged = null;

                     for(int j = 0; j < groupSize; ++j) {
                        TextCellBase textCell = (TextCellBase)group.get(j);
                        if(j == 0) {
                           merged = textCell;
                        } else {
                           merged.mergeText(textCell);
                        }
                     }

                     merged.width = windowWidth;
                     merged.horizontalAlign = this.align;
                     merged.fitHeight();
                     cells.add(merged);
                     this.rows.add(cells);
                  } else {
                     // 폭을 넘으면 줄을 나누고, 텍스트는 남은 폭에서 잘라 다음 줄로 넘긴다.
                     cells = new ArrayList();
                     // k now holds the x position reached in the row being built.
                     k = 0;

                     for(int cell_text_index = 0; cell_text_index < groupSize; ++cell_text_index) {
                        LayoutNode node = (LayoutNode)group.get(cell_text_index);
                        // Tables and bordered boxes always take a row of their own. The cells
                        // gathered so far, with any pending text, are closed as a row first.
                        if(!(node instanceof TableBox) && !(node instanceof BorderedBox)) {
                           // Example: with windowWidth 500, k 400 and a node of width 150, the
                           // node does not fit.
                           if(k + node.width > windowWidth) {
                              // A non-text node that does not fit flushes any pending text, closes
                              // the row and starts the next row with itself.
                              if(!isText[cell_text_index]) {
                                 if(pending != null) {
                                    cells.add(pending);
                                    pending = null;
                                 }

                                 this.rows.add(cells);
                                 cells = new ArrayList();
                                 cells.add(node);
                                 k = 0;
                              } else {
                                 TextCellBase head = (TextCellBase)node;
                                 // The text is cut at the index that indexAtWidth returns for the
                                 // remaining width. Example: "abcdef" with splitAt 2 leaves "abc"
                                 // in head and "def" in tail.
                                 int remaining = windowWidth - k;
                                 String text = head.text;
                                 int splitAt = head.indexAtWidth(remaining);
                                 // The clone is taken before head's text changes, so tail starts
                                 // as a full copy.
                                 TextCellBase tail = (TextCellBase)head.clone();
                                 head.text = text.substring(0, splitAt + 1);
                                 tail.text = text.substring(splitAt + 1);
                                 // Without pending text, head closes the row by itself. Otherwise
                                 // head's text, if not empty, is appended to pending, and pending
                                 // closes the row in its place.
                                 if(pending == null) {
                                    cells.add(head);
                                    this.rows.add(cells);
                                 } else {
                                    if(!"".equals(head.text)) {
                                       pending.mergeText(head);
                                    }

                                    cells.add(pending);
                                    this.rows.add(cells);
                                 }

                                 cells = new ArrayList();
                                 // tail carries on as pending text for the new row, so the text
                                 // cells that follow merge into it.
                                 tail.updateHeight();
                                 k = tail.width;
                                 pending = tail;
                              }
                           } else if(!isText[cell_text_index]) {
                              if(pending != null) {
                                 cells.add(pending);
                                 pending = null;
                              }

                              cells.add(node);
                           } else if(pending == null) {
                              pending = (TextCellBase)node;
                           } else {
                              pending.mergeText((TextCellBase)node);
                           }

                           // Pending text longer than one character that ends in a newline (char
                           // 10) loses the newline and closes the row. Example: "abc\n" becomes
                           // "abc" and k resets to 0.
                           if(pending != null && pending.text != null && pending.text.length() > 1 && pending.text.charAt(pending.text.length() - 1) == 10) {
                              pending.text = pending.text.substring(0, pending.text.length() - 1);
                              pending.fitHeight();
                              cells.add(pending);
                              this.rows.add(cells);
                              cells = new ArrayList();
                              pending = null;
                              k = 0;
                           } else {
                              k += node.width;
                           }
                        } else {
                           if(pending != null) {
                              cells.add(pending);
                              pending = null;
                           }

                           this.rows.add(cells);
                           ArrayList single = new ArrayList();
                           single.add(node);
                           this.rows.add(single);
                           k = 0;
                           cells = new ArrayList();
                        }
                     }

                     // After the loop, pending text is refitted and closes the last row; otherwise
                     // only a non-empty leftover row is added.
                     if(pending != null) {
                        pending.updateHeight();
                        pending.fitHeight();
                        cells.add(pending);
                        this.rows.add(cells);
                     } else if(cells != null && cells.size() > 0) {
                        this.rows.add(cells);
                     }
                  }
               } else {
                  // 한 줄에 들어가면 연속된 텍스트만 합친다.
                  cells = new ArrayList();

                  for(k = 0; k < groupSize; ++k) {
                     LayoutNode node = (LayoutNode)group.get(k);
                     if(isText[k]) {
                        TextCellBase textCell = (TextCellBase)node;
                        // A text cell starts a merge run only when the next cell is also text.
                        // Example: T1, T2, I, T3 gives the row T1+T2, I, T3.
                        if(row_text_count == 0 && k + 1 < groupSize && isText[k + 1]) {
                           row_text_count = 1;
                           pending = textCell;
                        } else if(row_text_count != 0) {
                           // Empty text cells are not merged into the run.
                           if(!"".equals(textCell.text)) {
                              pending.mergeText(textCell);
                           }
                        } else {
                           cells.add(textCell);
                        }
                     } else {
                        // A non-text node ends the run and flushes the merged cell before itself.
                        row_text_count = 0;
                        if(pending != null) {
                           pending.updateHeight();
                           pending.fitHeight();
                           cells.add(pending);
                           pending = null;
                        }

                        cells.add(node);
                     }
                  }

                  if(pending != null) {
                     pending.updateHeight();
                     pending.fitHeight();
                     cells.add(pending);
                  }

                  // A group that fits always adds exactly one row.
                  this.rows.add(cells);
               }
            }

            // With a single row overall, the content goes back to the flat children list and draw
            // takes the children path.
            if(this.rows.size() == 1) {
               this.children = (ArrayList)this.rows.get(0);
               this.rows = null;
               if(this.children.size() == 1 && this.children.get(0) instanceof TextCellBase) {
                  ((LayoutNode)this.children.get(0)).width = windowWidth;
               }

               // Width becomes the sum of the child widths, capped at the window. Example: widths
               // 120 and 200 with a window of 300 give 300.
               if(this.width == 0 && this.children.size() > 0) {
                  row_text_count = 0;

                  for(i = 0; i < this.children.size(); ++i) {
                     row_text_count += ((LayoutNode)this.children.get(i)).width;
                  }

                  this.width = Math.min(row_text_count, windowWidth);
               }
            }
         }
      }

      // For each row, text heights are refreshed, the tallest node sets the row height, and every
      // node except images and bordered boxes is stretched to it.
      if(this.rows != null) {
         int rows_height = 0;
         row_width = 0;
         this.rowHeights = new int[this.rows.size()];

         for(i = 0; i < this.rows.size(); ++i) {
            ArrayList row = (ArrayList)this.rows.get(i);
            row_text_count = 0;

            int j;
            for(j = 0; j < row.size(); ++j) {
               if(row.get(j) instanceof TextCellBase) {
                  ((TextCellBase)row.get(j)).updateHeight();
               }

               this.rowHeights[i] = Math.max(this.rowHeights[i], ((LayoutNode)row.get(j)).height);
               row_text_count += ((LayoutNode)row.get(j)).width;
            }

            for(j = 0; j < row.size(); ++j) {
               if(!(row.get(j) instanceof ImageBox) && !(row.get(j) instanceof BorderedBox)) {
                  ((LayoutNode)row.get(j)).height = this.rowHeights[i];
               }
            }

            rows_height += this.rowHeights[i];
            row_width = Math.max(row_width, row_text_count);
         }

         // Height and width only grow here; width stays capped at the window width.
         if(this.height < rows_height) {
            this.height = rows_height;
         }

         if(this.width < row_width) {
            this.width = Math.min(row_width, windowWidth);
         }

         // Dropping children makes draw and getHeight use the rows.
         this.children = null;
      } else if(this.children != null && this.children.size() > 0) {
         row_text_count = 0;

         int j;
         for(j = 0; j < this.children.size(); ++j) {
            row_text_count = Math.max(row_text_count, ((LayoutNode)this.children.get(j)).height);
         }

         for(j = 0; j < this.children.size(); ++j) {
            if(!(this.children.get(j) instanceof ImageBox) && !(this.children.get(j) instanceof BorderedBox)) {
               ((LayoutNode)this.children.get(j)).height = row_text_count;
            }
         }

         this.height = row_text_count;
      }

   }

   /**
    * Refreshes the heights of nested text cells and FlowBoxes, then sets width to the widest
    * single node, not the widest row sum; width is 0 when there are no nodes.
    */
   public final void measureHeight() {
      int div_measured_width = 0;
      if(this.rows != null) {
         for(int i = 0; i < this.rows.size(); ++i) {
            ArrayList row = (ArrayList)this.rows.get(i);
            int row_width_m = 0;

            for(int j = 0; j < row.size(); ++j) {
               if(row.get(j) instanceof TextCellBase) {
                  ((TextCellBase)row.get(j)).measureHeight();
               } else if(row.get(j) instanceof FlowBox) {
                  ((FlowBox)row.get(j)).measureHeight();
               }

               row_width_m = Math.max(row_width_m, ((LayoutNode)row.get(j)).width);
            }

            div_measured_width = Math.max(div_measured_width, row_width_m);
         }
      } else if(this.children != null && this.children.size() > 0) {
         for(int i = 0; i < this.children.size(); ++i) {
            if(this.children.get(i) instanceof TextCellBase) {
               ((TextCellBase)this.children.get(i)).measureHeight();
            } else if(this.children.get(i) instanceof FlowBox) {
               ((FlowBox)this.children.get(i)).measureHeight();
            }

            div_measured_width = Math.max(div_measured_width, ((LayoutNode)this.children.get(i)).width);
         }
      }

      this.width = div_measured_width;
   }

   @Override
   public final int draw(Graphics2D g, int x0, int y0, int bottom, double scaleRatio, boolean render) {
      // Once a call has drawn the whole box, later calls return y0 without drawing; only a partial
      // draw, which leaves laidOut false, lets the next call continue from firstRow.
      if(this.laidOut) {
         return y0;
      } else {
         int x = x0;
         int div_y_end = y0;
         this.laidOut = true;
         if(this.children != null) {
            // The offset is worked out from all the children, not only those from firstRow.
            // Example: minWidth 600, total 400 and align 1 add 100 to x.
            if(this.align > 0) {
               int totalWidth = 0;

               for(int i = 0; i < this.children.size(); ++i) {
                  totalWidth += ((LayoutNode)this.children.get(i)).width;
               }

               if(totalWidth != 0 && this.minWidth > totalWidth) {
                  if(this.align == 1) {
                     x += (this.minWidth - totalWidth) / 2;
                  } else if(this.align == 2) {
                     x += this.minWidth - totalWidth;
                  }
               }

               // A single text or FlowBox child also gets the alignment, so it aligns its own
               // content.
               if(this.children.size() == 1 && (this.children.get(0) instanceof TextCellBase || this.children.get(0) instanceof FlowBox)) {
                  if(this.children.get(0) instanceof TextCellBase) {
                     ((TextCellBase)this.children.get(0)).horizontalAlign = this.align;
                  } else {
                     ((FlowBox)this.children.get(0)).align = this.align;
                  }
               }
            }

            // Children are drawn side by side at y0, and the lowest bottom they return is kept.
            // The first child that reports it is not laid out stops the loop, and its index
            // becomes firstRow.
            for(int i = this.firstRow; i < this.children.size(); ++i) {
               LayoutNode child = (LayoutNode)this.children.get(i);
               int childBottom = child.draw(g, x, y0, bottom, scaleRatio, render);
               div_y_end = Math.max(childBottom, div_y_end);
               x += child.width;
               if(!child.laidOut) {
                  this.laidOut = false;
                  this.firstRow = i;
                  break;
               }
            }

            // As on the rows path, a box drawn to its end starts from its first child next time.
            if(this.laidOut) {
               this.firstRow = 0;
            }
            return div_y_end;
         } else if(this.rows != null) {
            this.laidOut = true;

            for(int i = this.firstRow; i < this.rows.size(); ++i) {
               // 남은 공간에 줄이 들어가지 않으면 다음에 이어서 그린다.
               if(div_y_end + this.rowHeights[i] > bottom) {
                  this.laidOut = false;
                  this.firstRow = i;
                  break;
               }

               ArrayList row = (ArrayList)this.rows.get(i);
               // Each row is aligned on its own width. Rows start at y0 and move down by
               // rowHeights.
               int rowX = x0;
               int k;
               if(this.align > 0) {
                  k = 0;

                  for(int j = 0; j < row.size(); ++j) {
                     k += ((LayoutNode)row.get(j)).width;
                  }

                  if(this.minWidth > k) {
                     if(this.align == 1) {
                        rowX += (this.minWidth - k) / 2;
                     } else if(this.align == 2) {
                        rowX += this.minWidth - k;
                     }
                  }
               }

               for(k = 0; k < row.size(); ++k) {
                  LayoutNode cell = (LayoutNode)row.get(k);
                  // The value returned by the cell's draw is not used; the row advances by
                  // rowHeights.
                  cell.draw(g, rowX, div_y_end, bottom, scaleRatio, render);
                  rowX += cell.width;
               }

               div_y_end += this.rowHeights[i];
            }
         }

         // A complete draw resets firstRow, so the next full pass starts at the top.
         if(this.laidOut) {
            this.firstRow = 0;
         }

         return div_y_end;
      }
   }

   @Override
   public final int getHeight() {
      // Counts only the rows not yet drawn. Example: rowHeights 20, 30 and 25 with firstRow 1 give
      // 55.
      if(this.rows != null) {
         int rows_height = 0;

         for(int i = this.firstRow; i < this.rowHeights.length; ++i) {
            rows_height += this.rowHeights[i];
         }

         return rows_height;
      } else {
         return this.height;
      }
   }
}
