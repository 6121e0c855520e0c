package adi.biopack.match;

import adi.biopack.data.ICharIterator;

public class StringAlignmentAlgorithm {
  
  /**
   * Percentage of the longer length needing no edit, truncated: "kitten" vs "sitting" is
   * (7-3)*100/7 = 57. The distance never exceeds the longer length, so the result stays in 0..100.
   */
  public static int similarity(String s1, String s2){
      int editDist = getFullEditDistanceTable(s1, s2)[s1.length()][s2.length()];
      int lenght = Math.max(s1.length(),s2.length());
      if(lenght==0) return 100; // two empty strings are equal
      return (lenght-editDist)*100/lenght;
  }
  
  public static int getFullDistance(String s1, String s2){
      return getFullEditDistanceTable(s1, s2)[s1.length()][s2.length()];
  }
  
  /**
   * Generates the full edit distance table for two strings. 
   * @param s1 string 1
   * @param s2 string 2
   * @return edit distance table
   */
  public static int[][] getFullEditDistanceTable(String s1, String s2){
      // dist[i][j] is the unit-cost edit distance between the first i characters of s1 and the
      // first j of s2; row 0 and column 0 count pure insertions or deletions.
      int [][] dist = new int[s1.length()+1][s2.length()+1];
      for(int i=0; i<dist.length; i++){
          for(int j=0; j<dist[i].length; j++){
              if(j==0) dist[i][j] = i;
              else if(i==0) dist[i][j] = j;
              else {
                int t = s1.charAt(i-1)==s2.charAt(j-1) ? 0 : 1; 
                dist[i][j] = Math.min(dist[i-1][j-1]+t, Math.min(dist[i-1][j]+1, dist[i][j-1]+1));
              }
          }
      }
      return dist;
  }
  
  // edit distance computed only within a diagonal band of width 2k+1: exact up to k, above k otherwise
  public static int getEditDistance(String s1, String s2, int k){
      int length = s1.length();
      int [][] dist = new int[length+1][2*k+1];
      for(int j=k; j<2*k+1; j++){
          dist[0][j] = j-k;
      }
      for(int i=1; i<dist.length; i++){
          for(int j=0; j<dist[i].length; j++){
              // Band column j of row i stands for full-table column i+j-k, so dist[i-1][j] is the
              // diagonal neighbour and dist[i-1][j+1] the one above.
              int index = i-k+j-1;
              if(index<0 || index>s2.length()-1){
                  dist[i][j] = i;
              } else {
                int t = s1.charAt(i-1)==s2.charAt(index) ? 0 : 1;
                if(j==0){
                    dist[i][j] = Math.min(dist[i-1][j]+t, dist[i-1][j+1]+1);
                } else if(j==dist[i].length-1){ 
                  dist[i][j] = Math.min(dist[i-1][j]+t, dist[i][j-1]+1);
                } else {
                  dist[i][j] = Math.min(dist[i-1][j]+t, Math.min(dist[i-1][j+1]+1, dist[i][j-1]+1));
                }
              }
          }
      }
      int shift = s2.length() - length; // the band's column of the cell of the whole s2
      // k + shift maps column s2.length() back into the band; with k=2 and lengths 3 and 4 it
      // reads dist[3][3].
      return Math.abs(shift) > k ? Math.abs(shift) : dist[length][k + shift];
  }
  
  // banded edit distance between the characters read from the iterator and the pattern read from its end
  public static int getEditDistance(String pattern, ICharIterator iterator, int k){
      int length = pattern.length();
      int [][] dist = new int[length+1][2*k+1];
      for(int j=k; j<2*k+1; j++){
          dist[0][j] = j-k;
      }
      int i = 1;
      // At most pattern.length() characters are taken; an empty iterator leaves i at 1 and the
      // result is pattern.length().
      while(i<dist.length && iterator.hasNext()){
          char c = iterator.next();
          for(int j=0; j<dist[i].length; j++){
              int index = i-k+j-1;
              if(index<0 || index>pattern.length()-1){
                  dist[i][j] = i;
              } else {
                // Row i pairs the first i characters read with the pattern's last characters taken
                // backwards.
                int t = c==pattern.charAt(pattern.length()-index-1) ? 0 : 1;
                if(j==0){
                    dist[i][j] = Math.min(dist[i-1][j]+t, dist[i-1][j+1]+1);
                } else if(j==dist[i].length-1){ 
                  dist[i][j] = Math.min(dist[i-1][j]+t, dist[i][j-1]+1);
                } else {
                  dist[i][j] = Math.min(dist[i-1][j]+t, Math.min(dist[i-1][j+1]+1, dist[i][j-1]+1));
                }
              }
          }
          i++;
      }
      return dist[i - 1][k] + length - (i - 1); // pattern symbols left after the text ends are edits
  }
  
  public static void printTable(int[][] table){
      for(int i=0; i<table.length; i++){
          for(int j=0; j<table[i].length; j++){
              System.out.print(table[i][j]+"\t");
          }
          System.out.println();
      }
  }
  
}
